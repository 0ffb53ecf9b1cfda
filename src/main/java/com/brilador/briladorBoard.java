/*
 * Keeps one chess game and draws it in perspective onto an Android surface. Moves come from taps,
 * from an opening list or the engine for the computer side, and from a FICS server session. Every
 * move goes through MOVEDO, which updates C0, the legal-move list GenNextMoves, the engine move
 * string FRmlist, the knight squares in Kn4 and the last-move marker MovedAt. Draw derives the
 * scale factors wkf and hkf from the surface size, and mousePressAt reuses them, so taps map
 * correctly only after a first Draw. MoveIfShould and mousePressAt hold lock while they change the
 * game.
 */
package com.brilador;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

// Board and its graphic drawer, handle the chess game
//
class briladorBoard {

	// The board
	c0_chess C0 = new c0_chess();

	// The main components
	String[] Kn4 = {"b1","g1","b8","g8"};
	/**
	 * Rand10 yields 0..9, so values 5..9 set Inverted. When it is set, the human plays black, the
	 * board is drawn from black's side and the engine moves for white.
	 */
	boolean Inverted = (Rand10()>4);
	/**
	 * Square of the selected piece, or "" when none. Draw tags it with '*'.
	 */
	String DragAt = "";
	/**
	 * Target square of the last move. Draw tags it with '$'.
	 */
	String MovedAt = "";
	Fruit21 FR = new Fruit21();
	c0_opn OPn = new c0_opn();
	boolean GameOver = false;
	/**
	 * Lookups search for ","+move+",", so the leading comma lets the first entry match too.
	 */
	String GenNextMoves = ","+C0.c0_get_next_moves();
	/**
	 * Space-separated moves, each with a leading space, appended by MOVEDO, trimmed by DOTAKEBACK
	 * and sent as "position moves"+FRmlist.
	 */
	String FRmlist = "";
	/**
	 * Surface size divided by the 1228x1140 artwork size, set by Draw. Both stay 0 until the first
	 * Draw.
	 */
	float wkf = 0, hkf = 0;

	// The lock to synchronize with
	Object lock = new Object();

	// The info message;
	String InfoMess = "";

	// The main activity
	briladorActivity A;
	
	// The constructor
	briladorBoard(briladorActivity a) {
		A = a;
	}
	
	// The utilities
	//
	int Rand10() {
		String rS = Long.toString(System.currentTimeMillis());
		// Takes the tens digit of the millisecond clock; subtracting '0' turns '0'..'9' into 0..9.
		return (rS.charAt(rS.length()-2) - '0');
	}

	// The ficsdata and its functions
	//
	class FicsData {
		
		FicsData() {}

		/**
		 * When set, Draw reads Board instead of C0 and MoveIfShould never plays.
		 */
		boolean FicsGame = false;
		/**
		 * Indexed [rank][file] from a1. A null entry is an empty square, and the second character
		 * is the piece letter.
		 */
		String[][] Board = new String[8][8];
		String 
			InfoMess 		= "";
		/**
		 * Three-line rolling log drawn near the bottom, newest last.
		 */
		String[] 
			InfoM3			= {"", "", ""};
		String 
			WhiteUserLogin 	= "",
			BlackUserLogin	= "",
			WhiteClock		= "",
			BlackClock		= "",
			WhiteStrength	= "",
			BlackStrength	= "",
			currGMove		= "",
			currGMwas		= "";

		/**
		 * In this mode a tap only flips the view to the tapped piece's colour.
		 */
		boolean observingMode = false;
	}

	FicsData Fics = new FicsData();

	/**
	 * Shifts the oldest line out of index 0 and puts fMess at index 2.
	 */
	void AddFicsM3(String fMess) {
		Fics.InfoM3[0] = Fics.InfoM3[1];
		Fics.InfoM3[1] = Fics.InfoM3[2];
		Fics.InfoM3[2] = fMess;
	}

	
	// The graphic drawer
	//
	void Draw(Canvas c, SurfaceHolder holder) {
		
		int cX, cY, pX, pY, pW, pH, pCW, pCH, pCX, pCY;
		float pkf,wkf2,hkf2;

		// The Canvas Bounds to Draw On ------------------------------------------------------
		//
		Rect r = holder.getSurfaceFrame();

		wkf = r.width();hkf = r.height();

		// All Bitmaps
		// The board ------------------------------------------------------------
		//
		BitmapFactory.Options bmpOp = new BitmapFactory.Options();
		Bitmap bB = BitmapFactory.decodeResource(A.getResources(), R.drawable.bo4, bmpOp); // The board
		
		// Example: a 614x570 surface gives wkf = hkf = 0.5.
		wkf/=1228;hkf/=1140;
		// Pieces shrink further on small screens, and both factors end as the smaller one, keeping
		// the aspect ratio. Example: wkf 0.5 gives 0.45, then 0.36, then 0.288. An hkf of 0.7
		// gives 0.504, so both become 0.288.
		wkf2=wkf;hkf2=hkf;if(wkf<1) wkf2*=0.9f; if (hkf<1) hkf2*=0.9f;
		if(wkf<0.8) wkf2*=0.8f; if (hkf<0.8) hkf2*=0.8f;
		if(wkf<0.6) wkf2*=0.8f; if (hkf<0.6) hkf2*=0.8f;
		if(wkf2>hkf2) wkf2=hkf2;else hkf2=wkf2;

		// The board is stretched to the whole surface, matching the separate x and y scales used
		// for the pieces.
		Bitmap bBSz = Bitmap.createScaledBitmap(bB, r.width(), r.height(), true);
		c.drawBitmap(bBSz, r.left, r.top, null); 

		// Index is rank*8+file, a1=0 and h8=63. Each entry holds a colour and piece letter, plus
		// an optional knight digit, '*' and '$'.
		String BO[] = new String[64];

		if(Fics.FicsGame) {
			for (int j=0; j<64; j++) {
				int y = j >> 3;
				int x = j & 7;

				String at = ""+ (char)(x + 'a') + (char)(y + '1');
				String pc = Fics.Board[y][x]; BO[j] = pc;
				if (pc!=null) {
					if (pc.charAt(1)=='N') 
						for (int q=0; q<4; q++)
							if(Kn4[q].equals(at)) // mark it
								BO[j] += (char)('0'+q);
					if (DragAt.equals(at)) BO[j] += '*';
					if (MovedAt.equals(at)) BO[j] += '$';
				}
			}
		} else {
			// C0.c0_position is read as 5-character records: piece code at 0-1 and square at 2-3.
			// Example: "c3" gives ('3'-'1')<<3 + ('c'-'a') = 18.
			for (int i=0; C0.c0_position.length() > i; i+=5) {
				String pc = C0.c0_position.substring(i, i+5);
				String at = pc.substring(2, 4);
				int j = ((pc.charAt(3) - '1') << 3) + (pc.charAt(2) - 'a');
				BO[j] = pc.substring(0, 2);
				if (pc.charAt(1)=='N') 
					for (int q=0; q<4; q++)
						if(Kn4[q].equals(at)) // mark it
							BO[j] += (char)('0'+q);
				if (DragAt.equals(at)) BO[j] += '*';
				if (MovedAt.equals(at)) BO[j] += '$';
			}
		}
		
		// Not inverted, squares run from h8 down to a1, so far rows are drawn first and nearer
		// pieces overlap them. Inverted reverses the order.
		for (int i=(!Inverted?63:0); i>=0 && i<64; i+=(!Inverted?-1:1)) {

			// Find pieces BitMap according to 
			// Piece type and number if Knight ------------------------------------------------------------
			//
			String pc = BO[i];
			if (pc!=null) {
				// pkf is a size factor, 1.2 for pawns and bishops, smaller for the other pieces.
				int pcId=0; pkf = 1.2f;

				// Find next piece form ----------------------------------------------------
				if(pc.charAt(0)=='w') {
					switch(pc.charAt(1)) {
					case 'p': pcId=R.drawable.wp;break;
					case 'B': pcId=R.drawable.wb;break;
					// Padding guarantees charAt(2) exists for a knight without a Kn4 digit, which
					// then gets the second image. The digit and the orientation pick one of two
					// images.
					case 'N': pc += "   ";
					pcId=(!Inverted?
							(pc.charAt(2)=='1'?R.drawable.wn21:R.drawable.wn22):
								(pc.charAt(2)=='0'?R.drawable.wn11:R.drawable.wn12));
					pkf = 1.1f;
					break;
					case 'R': pcId=R.drawable.wr;pkf = 1.1f;break;
					case 'Q': pcId=R.drawable.wq;pkf = 1.1f;break;
					case 'K': pcId=R.drawable.wk;pkf = 1f;break;
					}
				}else{
					switch(pc.charAt(1)) {
					case 'p': pcId=R.drawable.bp;break;
					case 'B': pcId=R.drawable.bb;break;
					case 'N': pc += "   ";
					pcId=(!Inverted?
							(pc.charAt(2)=='3'?R.drawable.bn11:R.drawable.bn12):
								(pc.charAt(2)=='2'?R.drawable.bn21:R.drawable.bn22));
					pkf = 1.1f;
					break;
					case 'R': pcId=R.drawable.br;pkf = 1.1f;break;
					case 'Q': pcId=R.drawable.bq;pkf = 1.1f;break;
					case 'K': pcId=R.drawable.bk;pkf = 1f;break;
					}
				}

				// draw Piece ---------------------------------------------------------
				int y = i >> 3;
				int x = i & 7;

				// Translate To board Coordinates ---------------------------------------------

				cX = (!Inverted ? 7 - y : y);
				// cX is the screen row from the far edge (0) and cY the column. Example, not
				// inverted: e2 gives cX=6, cY=4.
				cY = (!Inverted ? x : 7 - x);

				// Get The Shape's Coordinates to Screen (trapeze)
				int  p0x = 65*(7-cX)/7+141;
				int  p0y = -2*cY/7+160;
				int  pWx = cX*136/7+806;
				int  pWy = cY*6/7+834;
				// Interpolates inside the trapezoid of the artwork with integer math. cX=0,cY=0
				// gives (206,160), and cX=7,cY=7 gives (1083,998).
				pX = p0x+pWx*cY/7;
				pY = p0y+pWy*cX/7;

				// Raises the middle rows more than the ends: the lift is 33 at cX=4 and 8 at cX=7.
				pY-=(4-(cX>4?cX-4:4-cX))*834/100;

				// A compound assignment of an int by a float truncates the result back to int.
				pX*=wkf;
				pY*=hkf;

				Bitmap bP = BitmapFactory.decodeResource(A.getResources(), pcId, bmpOp);
				pW = bP.getWidth();
				pH = bP.getHeight();

				// Far rows shrink more. At cX=0 a pawn's factor is 1.2-0.15=1.05, at cX=7 about
				// 1.18.
				pkf -= 0.15/(cX+1);
				pW *=wkf2*pkf;
				pH *=hkf2*pkf;

				int cursId=0;
				if(pc.indexOf('*')>=0) cursId=R.drawable.el2;
				// Checked after '*', so the last-move cursor wins when a square has both tags.
				if(pc.indexOf('$')>=0) cursId=R.drawable.el1;

				if(cursId!=0) { // Display Cursor under the piece 
					Bitmap bCP = BitmapFactory.decodeResource(A.getResources(), cursId, bmpOp);
					pCW = bCP.getWidth();
					pCH = bCP.getHeight();

					pkf = 0.9f;
					pkf -= 0.15/(cX+1);
					pCW *=wkf2*pkf;
					pCH *=hkf2*pkf;

					// Rescales the cursor to 1.2 times the piece width while keeping the cursor's
					// own aspect ratio.
					pkf = 1.2f*pW/pCW;
					pCW *=pkf;
					pCH *=pkf;

					Bitmap bpCSz = Bitmap.createScaledBitmap(bCP, pCW, pCH, true);
					pCX = pX; pCY = pY;
					// The cursor is centred horizontally on the square point and raised by 4/7 of
					// its height.
					pCX-=pCW/2; pCY-=pCH*4/7;

					c.drawBitmap(bpCSz, r.left+pCX, r.top+pCY, null);
				}

				// The piece is centred horizontally with its bottom quarter below the point, so
				// its base sits on the square.
				pX-=pW/2; pY-=pH*3/4;

				Bitmap bpSz = Bitmap.createScaledBitmap(bP, pW, pH, true);

				c.drawBitmap(bpSz, r.left+pX, r.top+pY, null);
			}
		}

		// Message
		//
		Paint pnt = new Paint();
		// Set the Foreground color
		pnt.setColor(Color.WHITE);
		// The text Size and Font
		pnt.setTextSize((int)(32*hkf));
		// The brush style
		pnt.setStyle(Paint.Style.FILL);
		
		c.drawText(InfoMess, r.left+20, r.top+20, pnt);
		
		// The Fics Parameters
		//
		if(Fics.FicsGame) {
			pnt.setTextSize((int)(48*hkf));
			c.drawText(Fics.InfoMess, r.left+20, r.top+40, pnt);
			
			// The human's side follows Inverted: its name and clock go bottom right, the
			// opponent's top right.
			String 
				MyName 		= (Inverted?Fics.BlackUserLogin:Fics.WhiteUserLogin), 
				OppName 	= (Inverted?Fics.WhiteUserLogin:Fics.BlackUserLogin), 
				MyClock 	= (Inverted?Fics.BlackClock:Fics.WhiteClock), 
				OppClock 	= (Inverted?Fics.WhiteClock:Fics.BlackClock),  
				MyStrength 	= (Inverted?Fics.BlackStrength:Fics.WhiteStrength), 
				OppStrength = (Inverted?Fics.WhiteStrength:Fics.BlackStrength); 
			MyName+=" ("+MyStrength+")";
			OppName+=" ("+OppStrength+")";
			c.drawText(OppName, r.right-240, r.top+20, pnt);
			c.drawText(MyName, r.right-240, r.bottom-30, pnt);
			pnt.setColor(ColorByClock(OppClock));
			c.drawText(OppClock, r.right-60, r.top+20, pnt);
			pnt.setColor(Color.BLACK);
			c.drawRect(r.right-80, r.bottom-50, r.right-5, r.bottom-20, pnt);
			pnt.setColor(ColorByClock(MyClock));
			c.drawText(MyClock, r.right-60, r.bottom-30, pnt);
			pnt.setColor(Color.WHITE);
			for (int p=0; p<3; p++) 
				c.drawText(Fics.InfoM3[p], r.left+20, r.bottom-100+p*24, pnt);
		}
	}

	/**
	 * Parses "m:ss" or "h:mm:ss": red at 1 minute or less, green up to 3, else white. Example:
	 * "0:45" gives red, "2:30" green, "1:02:00" white, and "0:03:10" reads minutes 3, giving
	 * green. A string without ':' gives white, and non-digits throw NumberFormatException.
	 */
	int ColorByClock(String c) {
		int i = Color.WHITE;
		int a = c.indexOf(':'), b = c.lastIndexOf(':');
		if(a>0) {
			int m = Integer.parseInt( c.substring(0, a) );
			if(b>a) {
				if(m>0) return i;
				m = Integer.parseInt( c.substring(a+1, b) );
			}
			i = m<=1?Color.RED : m<=3?Color.GREEN : Color.WHITE;
		}
		return i;
	}

	// Engine blocks
	//
	void UpdateInfoMessage() {
		// is Check to...
		String col = (C0.c0_sidemoves>0?"w":"b");
		// Mate overrides the check text, and stalemate is tested last. The verdict uses the side
		// to move, so a mated black gives "1-0".
		InfoMess = "";
		if(C0.c0_D_is_check_to_king( col )) InfoMess = "Check+";
		if(C0.c0_D_is_mate_to_king( col )) {
			GameOver = true;
			InfoMess = "Checkmate! " + (col.equals("b")?"1-0":"0-1");
		}
		if(C0.c0_D_is_stalemate_to_king( col )) {
			GameOver = true;
			InfoMess = "Stalemate! 1/2-1/2";
		}
	}
	
	/**
	 * Plays one computer move when the game is not over, not on FICS, and the side to move is the
	 * engine's. Returns true if a move was made.
	 */
	boolean MoveIfShould() {
		boolean retv = false;
		synchronized(lock) {
			if(!(FR==null || GameOver || Fics.FicsGame || C0.c0_sidemoves>0 ^ Inverted)) {
				DragAt="";
				FR.bestmv="";
				
				String gOpn = OPn.c0_Opening(C0.c0_moveslist);
				if(gOpn.length()>4) {
					String m;
					// The loop runs rnd+1 times over candidates 9 characters apart, wrapping to 0,
					// and each pass overwrites bestmv, so only the last candidate counts. Example:
					// rnd=2 with two entries visits offsets 0, 9, 0 and keeps the first entry, or
					// "" if that move is illegal.
					int rnd = Rand10(), rnI = 0;
					
					while(0<=rnd--) {
						m = gOpn.substring(rnI, rnI+4);
						rnI+=9;if(rnI>=gOpn.length()) rnI = 0;
						FR.bestmv = (GenNextMoves.indexOf(","+m+",")<0?"":m);
					}
				}
				
				if(FR.bestmv.length()==0) {
					// Sends all moves played so far, then asks for a move. bestmv is checked again
					// afterwards; if it is still empty, no move is made and false is returned.
					if(FRmlist.length()>0) FR.do_input("position moves"+FRmlist);
					FR.do_input("go movetime 6");
				}
				
				if(FR.bestmv.length()>0) {
					MOVEDO(FR.bestmv);
					retv = true;
				}
			}
		}
		return retv;
	}

	/**
	 * Expects a coordinate move, from-square then to-square, with an optional promotion letter
	 * that defaults to 'Q'. An empty string is ignored.
	 */
	void MOVEDO(String mv) {
		if(mv.length()>0) {
			String f1 = mv.substring(0, 2);
			String t1 = mv.substring(2, 4);
			
			// Read before the move so a change of piece type (promotion) can be detected
			// afterwards.
			String pc_bef = C0.c0_D_what_at(f1);
			char p2 = 'Q'; if(mv.length()>4) p2 = mv.charAt(4);
			
			MovedAt = t1;
			C0.c0_become_from_engine = ""+ p2;
			C0.c0_become = ""; 
			C0.c0_move_to(f1, t1);
			
			// The sign of c0_sidemoves marks the side to move, positive for white.
			C0.c0_sidemoves = -C0.c0_sidemoves;
			
			String pc_aft = C0.c0_D_what_at(t1);
			GenNextMoves = ","+C0.c0_get_next_moves();
			
			// Appends a lowercase piece letter only when the piece type changed, in place of any
			// letter the move came with.
			FRmlist+=" "+mv.substring(0, 4)+(pc_bef.equals(pc_aft)?"":pc_aft.toLowerCase().charAt(1));// promotion suffix
			
			// A knight captured on t1 gets a '%' prefix so it matches no square but DOTAKEBACK can
			// restore it. The capture test runs first, so the mover's new t1 is not marked.
			for(int q=0; q<4; q++) {
				if(Kn4[q].equals(t1)) Kn4[q] = '%'+Kn4[q];
				if(Kn4[q].equals(f1)) Kn4[q] = t1;
			}
			
			if(Fics.FicsGame) {
				int fy = f1.charAt(1)-'1',fx = f1.charAt(0)-'a',
						ty = t1.charAt(1)-'1',tx = t1.charAt(0)-'a';
				// The destination is overwritten only when the source square holds a piece.
				if(Fics.Board[fy][fx]!=null) {
					Fics.Board[ty][tx] = Fics.Board[fy][fx]; Fics.Board[fy][fx] = null;
				}
			}
			
			UpdateInfoMessage();
			
		}
	}

	/**
	 * Undoes up to two plies, the human's and the engine's, doing nothing for a ply once the moves
	 * list is empty. It then refreshes the message and clears GameOver.
	 */
	void DOTAKEBACK() {
		for(int w=0; w<2; w++) {
			int l = C0.c0_moveslist.length();
			if(l>0)	{
				String lastwas = C0.c0_D_last_move_was();
				String f1 = lastwas.substring(0, 2);
				String t1 = lastwas.substring(2, 4);
				for(int q=0; q<4; q++) {
					// The mover goes back to f1 before a '%'-marked knight is restored to t1.
					if(Kn4[q].equals(t1)) Kn4[q] = f1;
					if(Kn4[q].equals('%'+t1)) Kn4[q] = t1;
				}
				if(l>0) C0.c0_take_back();
				GenNextMoves = ","+C0.c0_get_next_moves();

				// Drops the last " move" from FRmlist. MovedAt becomes the two characters before
				// the cut. Example: " e2e4 e7e5" becomes " e2e4", so MovedAt is "e4".
				l = FRmlist.lastIndexOf(' ');
				FRmlist = (l<=0?"":FRmlist.substring(0, l));
				DragAt="";

				MovedAt = (l<=4?"":FRmlist.substring(l-2, l));
			}
		}
		UpdateInfoMessage();
		GameOver = false;
	}

	void mousePressAt(float x,float y) {

		float lx, rx, dy, uy, pxDL, pxDR, pxUL, pxUR, pyDL, pyDR, pyUL, pyUR; // The square

		// Nine (x,y) grid points along each edge of the 1228x1140 artwork: the a1-h1 edge, the
		// a8-h8 edge, the a-file edge and the h-file edge.
		int[] 
				pA1H1 = {70, 1064, 203, 1063, 337, 1064, 473, 1063, 608, 1064, 743, 1065, 881, 1064, 1016, 1065, 1148, 1061},
				pA8H8 = {162, 114, 270, 113, 382, 112, 496, 110, 607, 110, 722, 109, 835, 107, 951, 105, 1063, 106},
				pA1A8 = {70, 1063, 84, 924, 95, 793, 107, 666, 119, 547, 129, 431, 140, 321, 150, 215, 165, 114},
				pH1H8 = {1150, 1060, 1140, 923, 1128, 792, 1116, 663, 1104, 542, 1094, 425, 1082, 314, 1073, 206, 1063, 105};
		
		synchronized(lock) {
			for (int v=0; v<8; v++) 
				for (int h=0; h<8; h++) {

					// Translate To doardcoordinates
					final int h1 = (!Inverted?h:7-h), v1 = (!Inverted?v:7-v);

					// Compute screenCoordinates
					pxDL = pA1H1[h<<1]*wkf; pxDR = pA1H1[(h<<1)+2]*wkf; pxUL = pA8H8[h<<1]*wkf;pxUR = pA8H8[(h<<1)+2]*wkf;
					pyDL = pA1A8[(v<<1)+1]*hkf; pyDR = pH1H8[(v<<1)+1]*hkf; pyUL = pA1A8[(v<<1)+3]*hkf;pyUR = pH1H8[(v<<1)+3]*hkf;
					// Each bound averages the two board edges, so the hit box is the column strip
					// crossed with the row strip. Example at scale 1: h=0 gives lx=116, rx=236.5.
					lx = (pxDL+pxUL)/2; rx = (pxDR+pxUR)/2; dy = (pyDL+pyDR)/2; uy = (pyUL+pyUR)/2;

					if(x>=lx && x<=rx && y>=uy && y<=dy) {

						final String square = ""+ (char)(h1 + 'a') + (char)(v1 + '1');
						// Ends both loops after this pass, including through the continue
						// statements below.
						h = v = 9;

						if (Fics.observingMode) {
							String pcOnSq = C0.c0_D_what_at(square);
							if (pcOnSq.length() > 0) Inverted = (pcOnSq.charAt(0)=='b');
							continue;
						}

						// Ignored when the game is over, when it is not the human's turn, or when
						// the selected square is tapped again.
						if (GameOver || C0.c0_sidemoves<0 ^ Inverted || square.equals(DragAt)) continue;
						
						// Each entry follows a comma, so ","+square matches only a move that
						// starts on this square.
						if(GenNextMoves.indexOf(","+square)>=0) { // a piece that can move
							DragAt = square;
						}else if (DragAt.length() > 0) {
							if(GenNextMoves.indexOf(DragAt+square+",")>=0) { // that's move
								final String move = DragAt+square;
								MOVEDO(move);
								if(Fics.FicsGame) {
									A.TelnetAct2(move);
								}
							}
						}
					}
				}
		}
	}

	/**
	 * Converts a server move for the side to move into coordinates and plays it. In observing mode
	 * an unconvertible move only updates MovedAt, and true is still returned.
	 */
	boolean FICSmove(String moveStr) {
		boolean retv = false;
		String move = C0.c0_from_Crafty_standard(moveStr, (C0.c0_sidemoves>0?"w":"b"));
		if (move.length()>0) {
			MOVEDO(move);
			retv = true;
		} else if (Fics.observingMode) { // try to scan the last Move
			String c = moveStr;
			// If MovedAt is "", indexOf returns 0, so the scan is skipped.
			if(c.indexOf(MovedAt)<0) {
				// Example: "Nf3+" becomes "Nf3", and MovedAt becomes "f3".
				c = c.replace('+', ' ').replace('#', ' ').trim();
				int l = c.length();
				if(l>2) {
					char v = c.charAt(l-1);
					if("12345678".indexOf(v)>=0) {
						MovedAt = c.substring(l-2, l);
					}
				}
			}
			retv = true;
		}
		return retv;
	}
	
	boolean FICSverifyGame() {
		boolean retv = false;

		if(Fics.observingMode || Fics.currGMove.length()==0) { // say to Fics what to do
			A.RefreshFics();
			A.RdrwBrd();
		} else { // Verify local game
			// The bracketed form is added to currGMwas, so each distinct currGMove is checked
			// once.
			String Cw = "["+Fics.currGMove+"]";
			if(Fics.currGMwas.indexOf(Cw)<0) {
				String m = Fics.currGMove;
				int l, i, a = m.indexOf('(');
				// Expects the move number before the first '(' and a "(White)" or "(Black)" tag.
				int moveNumber = Integer.parseInt(m.substring(0,a).trim()), curM = 1, curC = 0;
				String[] ColStr = {"(White)", "(Black)"};
				l=C0.c0_moveslist.length();
				boolean moveWas = false;
				String lastMovedSq = "";
				
				Fics.currGMwas+=Cw;
				// Four characters per ply. curM grows after each black ply. Example: with target
				// "2 (White)", the match is at i=8, after two plies.
				for(i=0; i<l; i+=4,curM+=curC,curC^=1) {
					if(moveNumber==curM && m.indexOf(ColStr[curC])>=0) {
						moveWas = true;
						break;
					}
					// The target of the last move kept marks the square.
					lastMovedSq = C0.c0_moveslist.substring(i+2, i+4);
					// A move followed by '[' takes 3 more characters, which i skips.
					if(i+4<l && C0.c0_moveslist.charAt(i+4)=='[') i+=3;
				}
				
				if(i<l) {	
					// Rewinds the local game to the moves before the matched one.
					C0.c0_set_start_position(C0.c0_moveslist.substring(0, i));
					GenNextMoves = ","+C0.c0_get_next_moves();
					DragAt="";
					MovedAt = lastMovedSq;
					retv = true;
				}
				
				// Both paths set retv, so in this branch false is returned only for a move already
				// in currGMwas.
				if(!moveWas) retv = true;
			}
		}
		return retv;
	}

}
