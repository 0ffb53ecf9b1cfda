/*
 * Runs a chess board screen and a telnet console for an online chess server in one activity. A
 * Timer thread polls r3T every 100 ms and feeds each received line both to telnBuf, for display,
 * and to TelnetAction. TelnetAction is a state machine on TS that logs in, sends start commands,
 * grabs seeks, picks games to observe and hands game lines to TelnetDataParser, which updates r3B.
 * Switch selects the screen and the row of menuTitles. Views change only through the handlers
 * myHd1 (console text) and myHd2 (board drawing), which run on the main thread.
 */
package com.brilador;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class briladorActivity extends Activity {

	/**
	 * A single timer thread runs r3Task; onDestroy cancels it before the socket is closed.
	 */
	Timer r3Timer=new Timer();
	r3TimerTask r3Task=new r3TimerTask();
	/**
	 * Runs on the timer thread, not the UI thread. Each run drains every buffered line, then lets
	 * the board move, then checks the game while TS is 22 on the in-game or watching screen.
	 */
	private class r3TimerTask extends TimerTask { 
		@Override 
		public void run() {
			if (r3T.active) {
				while (r3T.IsInBuffer()) {
					String r=r3T.ReadLn();
					System.out.println(r);
					// The handler empties telnBuf on the main thread, so both hold the activity's lock.
					synchronized(briladorActivity.this) {telnBuf+=r;};
					MessageTelnetView();
					// telnBuf keeps the raw line, but state matching sees it trimmed and with CR
					// and LF removed.
					r=r.trim().replace("\r","").replace("\n","");
					TelnetAction(r);
				};
			};
			// A true result from MoveIfShould means the board changed, so a redraw is posted.
			if (r3B.MoveIfShould()) {RdrwBrd();}
			if (r3B.Fics.FicsGame && (TS==22) 
				&& ((Switch==5)||(Switch==3))	) {
				synchronized(r3B.lock) {
					if (r3B.FICSverifyGame()) {RdrwBrd();};
				};
				// FicsRedrawer counts 30 ticks between forced redraws: once set to 30 it reaches 0
				// thirty ticks later, about every 3 s at the 100 ms period.
				if (FicsRedrawer>0) {FicsRedrawer--;};
				if (FicsRedrawer==0) {RdrwBrd();
					FicsRedrawer=30;};
			};
			//  Manage TICK
			if (tick4grab>0) {tick4grab--;};
		} ;
	};

/**
 * Holds the game picked for observing: Game is its id, History lists ids already tried as [id],
 * smMoveNr is the lowest move number seen, and mlistMoveNr is the move number expected next in a
 * move list.
 */
class ObsData {
	String Game="";
	String History="";
	int smMoveNr = 0;
	int mlistMoveNr = 0;
};

	// ---- DATA -----------
	
	briladorBoard r3B=new briladorBoard(this);
	r3telnet r3T=new r3telnet();
	r3fics r3F=new r3fics();
	Menu myMenu;
	Handler myHd1;  // will print telnet (chat buffer, or menu)
	Handler myHd2;  // will print main surface
	/**
	 * Written by the timer thread and the menu code, and emptied by myHd1 after it is appended to
	 * the console.
	 */
	String telnBuf="";   // telnet IN BUFFER

	@Override
	public void onConfigurationChanged(Configuration newConfig) {}
	
	/**
	 * The order matches the columns of menuTitles.
	 */
	final static int muItems[]={R.id.but1,R.id.but2,R.id.but3,R.id.but4,R.id.but5};

	/**
	 * Other values also occur: 1–3 during login, 23/24 after returning to the console, 26 before
	 * the first board refresh, 41–46 for games-list retries, 56 while waiting for the observed
	 * game's header, 58 after that header, and 62 after leaving a watched game.
	 */
	public int TS=0;  // TELNET STATE (0=login)
			// 10 = start cmds sent, 
			// 14 = grabbing...(when still grabbing)
			// 15 = grab wait (when not can be grabed).
			// 16 = creating game (grabed) 
			// 20 = is playing now. show telnet
			// 22 = currently playing, show board (+tick)
			// 40 = request game watching
			// 59 = reading move list
			// 60 = observing (show panel)
			// 99 = closing
	
	//---------------------------------
	//----  s e t u p
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivateBoardView();
		// The task runs on the timer's own thread, first after 200 ms and then every 100 ms. View
		// changes go through myHd1 and myHd2, so it starts once the board view has made myHd2.
		r3Timer.schedule(r3Task, 200, 100);
	};

	/**
	 * Indexes the rows of menuTitles, so it must stay within 0–5.
	 */
	int Switch=0;  // 0=main,1=fics,2=fics options,
				   // 3=in game,4=game over,5=watching
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // In options, game over or watching, Back changes screen and returns false without calling
        // super. The activity is therefore not closed, and other keys get the default handling.
        boolean r = false;
        if (keyCode==KeyEvent.KEYCODE_BACK) {
        	if (Switch==2) { // fics options
        		ActivateTelnetView(1);
        		return r;
        	    } else if (Switch==4) { // game over, back to board
        			BackToActivateBoardView();
        			return r;
        		} else if (Switch==5) { // watching
        			BackToActivateTelnetView();
        			return r;
        		};
        };
        r = super.onKeyDown(keyCode, keyEvent);
        return r;
	};

	//---------------------------------
	//---> BACK  b u t t o n  <---------
	String tBUF="";
	//---------------------------------
	//----  M A I N   M E N U
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mInflater = getMenuInflater();
	    mInflater.inflate(R.menu.menu, menu); // Inflate the menu
	    // Kept so that SetMenuItems can retitle the same menu whenever Switch changes.
	    myMenu=menu;
	    SetMenuItems();
	    return true;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean r = true;
	    int i = item.getItemId();
	    // A given item id means a different action in each Switch state, matching the columns of
	    // menuTitles.
	    if (Switch==0) {
		    switch (i) {
			    case R.id.but1:
	 				synchronized(r3B.lock) {
	 					boolean b=r3B.Inverted; 
	 					// A fresh board takes the opposite orientation of the previous one, so
	 					// each new game swaps sides.
	 					r3B=new briladorBoard(this);
	 			    	r3B.Inverted=!b;
	 					RdrwBrd();
	 			    	};
			    	break;
			    case R.id.but2:
	 				synchronized(r3B.lock) {
	 					r3B.DOTAKEBACK();	
	 					RdrwBrd();
	 			    	};
			    	break;
			    case R.id.but3:
			    	// When FirstTimeLoading returns true, the options screen opens instead of the
			    	// console.
			    	if (r3F.FirstTimeLoading()) {
			    		ActivateFicsOptionsView();
			    	} else {
			    		ActivateTelnetView(1);
			    		};
			    	break;
		    	case R.id.but4:
		    		About();
		    		break;
	    		default:r=false;
		    	};
	    } else
	       if (Switch==1) {
		    switch (i) {
		    	case R.id.but3:
		    		ActivateFicsOptionsView();
		    		break;
		    	case R.id.but1:
		    	{
		    		telnBuf=telnBuf+"Better use command: observe <user or game> \nnow looking for random game...\n";
		    		// TS 40 starts the games-list search; the list lines are then matched in
		    		// TelnetAction.
		    		TS=40;
		    		GetGamesListFics();
		    		break;}
		    	case R.id.but2:
		    		// Grabbing begins with the next received line, which TelnetAction tests
		    		// against the grab masks.
		    		TS=14;
		    		telnBuf=telnBuf+"grabbing a game...\n";
		    		break;
		    	case R.id.but4: // EXIT FICS
		    		// TS 99 makes the server's logout reply close the socket and reset the board.
		    		TS=99;TelnetAct2("exit");
		    		Switch=0;
					ActivateBoardView();
		    		break;
		    	case R.id.but5:
		    		About();
		    		break;
	    		default: r=false;
		    	};
	    } else
		 if (Switch==2) {  // fics options
		    switch (i) {
		    	case R.id.but1:SaveFicsOpts();
		    		break;
		    	default: r=false;
	    		};
	    } else
		 if (Switch==3) {  // in game
		    switch (i) {
		    	case R.id.but1:BackToActivateTelnetView();
		    		break;
		    	case R.id.but2:TelnetAct2("draw");
		    		break;
		    	case R.id.but3:TelnetAct2("resign");
		    		break;
		    	case R.id.but4:
		    		TelnetAct2("takeback 2");
		    		// Clears the current-move markers so the taken-back move is not shown.
		    		r3B.Fics.currGMove="";r3B.Fics.currGMwas="";
		    		break;
	    		default: r=false;
		    	};
		    } else
			if (Switch==5) {  // watching
			    switch (i) {
			    	case R.id.but1:BackToActivateTelnetView();
			    		break;
		    		default: r=false;
		    }; 
		    } else
			if (Switch==4) {  // game over
			    switch (i) {
			    	case R.id.but1:BackToActivateBoardView();
			    		break;
		    		default: r=false;
			    };
			} else {
			    	if (r3B.Fics.FicsGame) {
			    		RefreshFics();
			    		RdrwBrd();};
			    	r=false;
			    	return r;};
	    
	    return r;
	};
	
	void About() {
		Toast.makeText(getBaseContext(), R.string.about, Toast.LENGTH_LONG).show();
	}
	
	// menu titles for each Switch state, indexed like muItems
	static final String[][] menuTitles={
		// main menu
	{"New game",	"Undo move",		"FICS", 	"About", 	""},
		// fics menu
	{"Watch",		"Grab game",		"Options",	"Exit FICS","About"},
		// ficsOptions menu
	{"Save",		"",		 			"",  		"", 		""},
		// when FICS - in game
	{"Console",		"Offer draw",		"Resign",	"TakeBack",		""},
		// when FICS - opponent resigned, draw, game's over
	{"To board",	"",		"", "", ""},
		// when is watching ne FICS game
	{"Console",	 "",		 "",		"", 			""}
	};

	/**
	 * Walks the five slots forward, adding non-empty titles beyond the menu's size and retitling
	 * existing items, then walks backward removing slots whose title is empty. Example from fics
	 * (5 items) to options: slot 0 becomes Save and slots 1–4 get "". The backward pass then
	 * removes ids but5 down to but2, leaving one item.
	 */
	void SetMenuItems() {
		String[] mu=menuTitles[Switch];
		if (myMenu!=null) {
			int k=0;
				for (k=0;k<muItems.length;k++){
					String c=mu[k];
					int s=myMenu.size();
					if (s<=k) {
						if (c.length()>0) {
							myMenu.add(0, muItems[k], k, c);
						};
					} else {
						MenuItem t=myMenu.findItem(muItems[k]);
						t.setTitle(c);
					};
				};
				// remove items that have no title in this state
				for(;(0<=--k);) {
					int s=myMenu.size();
					if (s>k) {
						String c=mu[k];
						if (c.length()==0) {
							myMenu.removeItem(muItems[k]);
							};
						};
				};
		};
	};
	
	@Override
	public void onDestroy() {
		// The timer is cancelled first, so no tick can use the telnet connection while or after it
		// closes.
		r3Timer.cancel();
		if (r3T.active) {
			r3T.CloseSocket();
		};
		super.onDestroy();
	};


	//----------------------------------------
	//----  -----------------
	void TelnetAction(String r) {
		// The checks are sequential ifs, so one line can advance several states. For example, in
		// state 1 a line with enter, server and a quoted name sets TS 2, and the next check sends
		// the password and sets TS 3 in the same call.
		String r2=r.toUpperCase();
		if ((TS==20) || (TS==23) 
				|| (TS==24) || (TS==26) || (TS==58)) {
			// From game creation until the board is shown, lines are kept in tBUF.
			tBUF+=r+'\n';
		};
		// Matching "ogin" catches the login prompt whether or not the L is capitalised.
		if ((0==TS) && (r.indexOf("ogin")>=0)) {
			r3T.Send(r3F.UserLogin); // user
			TS=1;
		};
		if ((1==TS) && (r.indexOf("enter")>=0)
			&&(r.indexOf("server")>=0)
			&&(r.indexOf('"')>=0)) {
			// The quoted name from the server's line replaces the login.
			r3F.UserLogin=InQuotes(r,0); // quoted login
			TS=2;
		};
		if (((1==TS) && (r.indexOf("passw")>=0)) 
				|| (TS==2) ) {
			r3F.UserLogin=r3F.UserLogin.replace('\t', ' ').trim();
			r3T.Send(r3F.Password);
			TS=3;
		};
		// Start commands are ';'-separated, with at most 100 sent, once the prompt or a logged-in
		// line appears.
		if ((TS==3)&&((r.indexOf("fics%")>=0) 
				||((r.indexOf("logg")>=0)
					&&(r.indexOf("in")>=0)))) {
			for (int j=0;j<100;j++) {
				String fcmd=r3F.getNextPartBy(';', j, r3F.StartCmds);
				if (fcmd==null) break;
				r3T.Send(fcmd); // start commands
			};
			TS=10;
		};
		// Mask is a list of ';'-separated groups of '|'-separated alternatives, and a line passes
		// only if every group has an alternative in it. For example, "blitz|lightning;rated"
		// accepts a line containing BLITZ and RATED. Matching is case-insensitive through r2.
		if (TS==14) { // start grabing single
			boolean badf=false;
			   for(int j=0;(j<100) && (badf==false);j++) {
				 String gM=r3F.getNextPartBy(';', j, r3F.Grab.Mask);
				 if (gM==null) break;
				 badf=true;
				 for(int i=0;(gM.length()>0) && (badf==true) && (i<100);i++) {
					String gMi=r3F.getNextPartBy('|', i, gM);
					if (gMi==null) break;
					if ((gMi.length()>0) && (r2.indexOf(gMi.toUpperCase())>=0)) {
						badf=false;
						};
				};
			 }; // for-gmask
			 // Any NotMask alternative found in the line rejects it.
			 for(int j=0;(j<100) && (badf==false);j++) {
				 String gNM=r3F.getNextPartBy(';', j, r3F.Grab.NotMask);
				 if (gNM==null) break;
				 for(int i=0;(gNM.length()>0) && (badf==false) && (i<100);i++) {
					String gNMi=r3F.getNextPartBy('|', i, gNM);
					if (gNMi==null) {break;}
					if ((gNMi.length()>0) && (r2.indexOf(gNMi.toUpperCase())>=0)) {
						badf=true;
					};
				};
			 }; // for-gnotmask

			 // The text inside the line's double quotes is sent as a command, and a 90-tick
			 // timeout (about 9 s) starts.
			 if (badf==false) {
				 String rp=InQuotes(r,0);
				 r3T.Send(rp);
				 TS=15;
				 tick4grab=90;
				 };
			 };
		// An unavailable seek or the expired timeout returns to state 14, so the next line is
		// tested. A {Game line containing "Creating" moves on to reading the players.
		if (TS==15) { // when last was activity
			if (((r.indexOf("seek")>=0) 
				&& (r.indexOf("not available")>=0 ) )
					|| (tick4grab==0)) {
				telnBuf=telnBuf+"grabbing next...\n";
				
				// go back for grab action
				TS=14;
			} else
			if (r.indexOf("{Game")>=0) {
				if (r2.indexOf("CREATING")>=0) {
				tBUF="";
				TS=16;
				};
			}; // {Game 
		};
		// For "(wh vs. bl)", Black is the text from p+4 up to ')' trimmed, giving "bl", and White
		// is the text between '(' and p, giving "wh". Inverted is true when the own login appears
		// after " vs. ", that is, when playing black.
		if ((TS==16)||(TS==56)) { // take game params
			int p=r.indexOf(" vs. ");  // xxx vs. xxxx. 
			if (p>=0) {
			r3B=new briladorBoard(this);
	    	r3B.Inverted = (r.indexOf(r3F.UserLogin)>p);
			String nm=r.substring(p+4);
			int b=nm.indexOf(')');
			r3B.Fics.BlackUserLogin=nm.substring(0,b).trim();
			nm = r.substring(r.indexOf('(')+1,p);
			r3B.Fics.WhiteUserLogin=nm.trim();
			r3B.Fics.FicsGame=true;
			if (TS==16) {TS=20;};
			if (TS==56) {TS=58;
				r3B.Fics.observingMode=true;
			};
			MessageTelnetView();
			};
		};
		// Every tBUF line ends in '\n', so indexOf always finds one. Parsing runs under the board
		// lock, in the order the lines arrived.
		if ((TS==22)||(TS==60))	
			{
			tBUF+=r+'\n';
			synchronized(r3B.lock) {
				while (tBUF.length()>0) {
					int j=tBUF.indexOf('\n');
					r=tBUF.substring(0,j);
					tBUF=tBUF.substring(j+1);
					TelnetDataParser(r);
				};
			};
			};
		// games list: look for a [b/s ... 2300+] game to watch
		if ((TS>=40) && (TS<50)) {
			int a,b;
			a=r.indexOf('[');
			b=r.indexOf(']');
			if ((a>0) && (b>0) 
					&& (r.lastIndexOf(':')>70)) {
				if (Obs.Game.length()==0) {
					Obs.Game="*";
				};
				b=a-36;
				if ((r.charAt(b+36)=='[') && (r.charAt(b+47)==']')
					&& ((r.charAt(b+38)=='s')||(r.charAt(b+38)=='b'))	) {
					String RatW=r.substring(b+3, b+7).trim();
					String RatB=r.substring(b+20, b+24).trim();
					char rW1=RatW.charAt(0);
					char rB1=RatB.charAt(0);
					if ((rW1>'0')  && (rW1<='9')
							&& (rB1>'0') && (rB1<='9')
						) {
						int RatWi=0; try {
							RatWi = Integer.parseInt(RatW);
						} catch (NumberFormatException e) { };
						int RatBi=0; try {
							RatBi = Integer.parseInt(RatB);
						} catch (NumberFormatException e) { };
					if ((RatWi>=2300)||(RatBi>=2300)) {
						String tcS=r.substring(b+40,b+43).trim();
						int tc=999;
						try {
							tc = Integer.parseInt(tcS);
						} catch (NumberFormatException e) { };
						// Time control must be 2–30 minutes, except after the fourth retry (TS
						// above 44), when any time control is accepted.
						if (((tc>=2)&&(tc<=30)) || (TS>44)
						) {
							// -		[ 45   0 W  4]  0:45 -  0:45 (34-26) W: 2
							// -		[ 45   0 W  4]  2:02 - 10:52 (34- 0) W: 2
							int w=r.indexOf('-',b+47);
							String Wc=r.substring(b+48,w).trim();
							String Bc=r.substring(w+1);
							Bc=Bc.substring(0,Bc.indexOf('(')).trim();
							w=Wc.lastIndexOf(':');
							// Takes the two characters before the last ':'. For " 2:02 - 10:52",
							// Wc "2:02" has ':' at 1, so it takes "2", and Bc "10:52" gives "10".
							// The sum of 12 lies in the allowed range of 4–59.
							if (w>1) {Wc=Wc.substring(w-2,w);} 
							else {Wc=Wc.substring(0,w);};
							w=Bc.lastIndexOf(':');
							if (w>1) {Bc=Bc.substring(w-2,w);} 
							else {Bc=Bc.substring(0,w);};
							int Wm=999;
							try {Wm=Integer.parseInt(Wc.trim());} 
							catch (NumberFormatException e) { };
							int Bm=999;
							try {Bm=Integer.parseInt(Bc.trim());} 
							catch (NumberFormatException e) { };
							int minutesLeft=Wm+Bm;
							if ((Wm>0) && (Bm>0) && (minutesLeft>3) && (minutesLeft<60)
									) {
								// get MoveNr
								String mS=r.substring(r.lastIndexOf(':')+1).trim();
								int m=999;
								try {m=Integer.parseInt(mS);
								if (m<1) {m=999;};} 
								catch (NumberFormatException e) { };
								// Prefers the game with the lowest move number that History does
								// not hold; the id is the text before b+2.
								if ((Obs.smMoveNr==0)||(m<Obs.smMoveNr)) {
									String ogm=r.substring(0,b+2).trim();
									if (Obs.History.indexOf("["+ogm+"]")<0) {
										Obs.Game=ogm;
										Obs.smMoveNr=m;
										};
								};
								};
							};
						};// 2300+
					};
					};
			} else { 
				// At the prompt that ends the list, a chosen game is observed and recorded in
				// History. Otherwise TS rises for a retry, giving Request 2 to 7 for TS 41–46.
				// Past 46 it returns to 40.
				if (r.indexOf("fics%")>=0) { // end of games list
					if (Obs.Game.length()>0) {
					if (Obs.smMoveNr==0) {
						TS++;
						if (TS>46) {
							telnBuf=telnBuf+"Wrong search, trying again...\n";
							TS=40;
						} else {
						telnBuf=telnBuf+"Request "+String.valueOf(TS-39)+"...\n";
						GetGamesListFics();
						};
					} else {
						TS=56;
						String cmd="observe "+Obs.Game;
						r3T.Send(cmd);
						Obs.History+='['+Obs.Game+']';
					};
					};
				};
			};
		};
		// Counting starts after the "Move" header. For "  1.  e2e4 (0:00)  e7e5 (0:00)", the white
		// move lies between '.' and the first '(' and the black move between the first ')' and the
		// next '('. Only a line numbered mlistMoveNr is applied.
		if (TS==59) { // parse move list
			if ((r2.startsWith("MOVE")==true) && (Obs.mlistMoveNr==0)) {
				Obs.mlistMoveNr=1;
			} else {
				int p=r.indexOf('.');
				if ((p>0) && (p<10) && (Obs.mlistMoveNr>0)) {
					//..97   c4g6 (0:15)  c5f2 (0:38)  
					String cmS=r.substring(0,p).trim();
					int cm=0;
					if ((cmS.length()>0) && (cmS.charAt(0)>='0') && (cmS.charAt(0)<='9')) {
					try {
						cm = Integer.parseInt(cmS);} 
					catch (NumberFormatException e) { };
					};
					if (cm==Obs.mlistMoveNr) { // mnr ok
						int c=r.indexOf('(',p);
						if (c>=0) {
							String mt=r.substring(p+1,c).trim();
							if (mt.length()>0) {
								if (r3B.FICSmove(mt)) {
									Redraw=true;};
								// try black move 								
								p=r.indexOf(')');
								c=r.indexOf('(',p+1);
								if (c>=0) {
									mt=r.substring(p+1,c).trim();
									if (mt.length()>0) {
										if (r3B.FICSmove(mt)) {
											Redraw=true;};
									};									
								};
								};
							};
						Obs.mlistMoveNr++;
					};
				};
			};  
		};
		// to MENU
		if ( (TS==99) && (r.indexOf("ogg")>=0) && (r.indexOf("out")>=0)) {
			r3B=new briladorBoard(this);
			TS=0;
			r3T.CloseSocket();
		};
	}; //T.TION
	
	boolean Redraw=false;
	boolean toBeMyMove() {
		// c0_sidemoves is negative when black is to move, and Inverted means playing black, so
		// equality means it is the user's turn.
		return (r3B.Inverted==(r3B.C0.c0_sidemoves<0));
	}
	
	//--------------------
	void TelnetDataParser(String r) {
		int a,b;
		boolean m_b;
		m_b=false;
		if (r.startsWith("<12>")) {
			//#13 <12> rnqk-r-p -p--p-b p-pbP--p P-Qpp--P ...
			r3T.Send("set style 1");
			RefreshFics(); // now board & tURN sync
		} else {
			//{Game 9604: whitelogin vs. blacklogin ...}
			a=r.indexOf("{Game");
			b=r.indexOf("}");
			if ((a>=0) && (b>0)) {
				String w=r.substring(b+1).trim();
				r3B.Fics.InfoMess=w;
				// Result tokens 1-0, 0-1 and *, or a text with both 1 and 2 such as a draw score,
				// end the game.
				if ((w.indexOf("1-0")>=0)
					|| (w.indexOf("0-1")>=0)
					|| (w.indexOf("*")>=0)
					|| ((w.indexOf("1")>=0)&&(w.indexOf("2")>=0))	) {
					r3B.GameOver=true;
					Redraw=true; 
				};
			};
			//..W] has lost on times
			//..He has abborted the game.
			if ((r.indexOf("has lost")>=0) || (r.indexOf("has abborted")>=0))
				{
				r3B.Fics.InfoMess+=" "+r.trim();
				r3B.GameOver=true;Redraw=true;
				};
			
			// opponent's (or watched) MOVE
			if (r3B.Fics.observingMode)	{
				a=r.indexOf(" Moves :");
				if (a>=0) {
					int aW=r.indexOf("White");
					int aB=r.indexOf("Black");
					if (aW>=0) 
							{r3B.C0.c0_sidemoves=1;}
					 else if (aB>=0) 
						{r3B.C0.c0_sidemoves=-1;};
				};
				m_b=(a>=0);
			} else
			{
				String rC=(r3B.Inverted?"White":"Black") + " Moves :";
				a=r.indexOf(rC);
				m_b=( (a>=0) && (!toBeMyMove()) );
			}; //

			if (m_b) {
					String mg=r.substring(a);
					// The move is the single-quoted text cut at '('. If FICSmove rejects it, "..."
					// is added to the message.
					mg=InQuotes(mg,1);
					a=mg.indexOf('(');
					mg=mg.substring(0,a).trim();
					r3B.Fics.InfoMess=mg;
					if (r3B.FICSmove(mg)) {Redraw=true;} 
					else {r3B.Fics.InfoMess+="...";};
				};
			a=r.indexOf("Clock :");
			if (a>0) {
				String cl=r.substring(a+7).trim();
				if (r.indexOf("White")>0) {
					r3B.Fics.WhiteClock=cl;};
				if (r.indexOf("Black")>0) {
					r3B.Fics.BlackClock=cl;};
				};
			m_b=false;
			// A prompt line carrying more than the prompt shows its remaining text as a message.
			if (r.startsWith("fics%")) {
				if (r.length()>8) {
					String fm=r.replace('\n', ' ');
					fm=fm.replace("fics%"," ").trim();
					if (fm.length()>0) {
						r3B.AddFicsM3(fm);};
					Redraw=true;
					m_b=true;
				};
				if (Redraw) {RdrwBrd();};				
			}; 
			// Chat-like lines naming a player or containing tells, says, you, draw or resign are
			// listed on the board. Because of the parentheses, any line containing "take" is
			// listed regardless of the other tests.
			if ((!m_b) 
				&& (r.indexOf("vs.")<0)
				&& (r.indexOf("seek")<0)
				&& 	(( r.indexOf(r3B.Fics.WhiteUserLogin)>=0)||
					( r.indexOf(r3B.Fics.BlackUserLogin)>=0)||
					(r.indexOf("tells")>=0)||
					(r.indexOf("says")>=0)||
					(r.indexOf("you")>=0)||
					(r.indexOf("draw")>=0)||
					(r.indexOf("resign")>=0))
					|| (r.indexOf("take")>=0)
				) {
				r3B.AddFicsM3(r);
				Redraw=true;
			};
			a=r.indexOf("Strength :");
			if (a>0) {
				String stn=r.substring(a+10).trim();
				if (r.indexOf("White")>0) {
					r3B.Fics.WhiteStrength=stn;};
				if (r.indexOf("Black")>0) {
					r3B.Fics.BlackStrength=stn;};
				};
			a=r.indexOf("Move # :");
			if (a>=0) {
				r3B.Fics.currGMove=r.substring(a+8);//curr game move#
				Redraw=true;
				};
				a=r.indexOf("|");
				// 3 ! |...* R * * * * * * | 3 !  k...1...
				// Only a rank and eight 4-char cells make a row; chat with a '|' is none.
				if (r.matches(" *[1-8] *\\|(...\\|){8}.*")) {
					int Vert=Integer.parseInt(r.substring(0, a).trim());
					// Cell q starts at a+2+4q, and a '*' there marks a black piece one character
					// later. When playing black the file is mirrored, and when observing the
					// square is also set in C0, so hz 4 and vt 3 give "e4".
					for(int q=0;q<8;q++) {
						int pt=a+2+(q<<2);
						boolean black=(r.charAt(pt)=='*');
						char piece=r.charAt(pt+(black?1:0));
						if (piece=='P') piece='p';
						String coloredPiece=black?"b":"w";
						coloredPiece=(piece==' ')?null:coloredPiece+piece;
						// turnInvert
						int vt=Vert-1;
						int hz=(r3B.Inverted && !r3B.Fics.observingMode)?(7-q):q ;
						r3B.Fics.Board[vt][hz]=coloredPiece;
						if (r3B.Fics.observingMode) {
							String atSq=""+(char)('a'+hz)+(char)('1'+vt);
						if (coloredPiece==null)
						{r3B.C0.c0_clear_at(atSq);}
					    else {
					    	   r3B.C0.c0_add_piece(coloredPiece+ atSq);};
						};
					};
				};
		};
	};

	//----  
	void TelnetAct2(String r) {
		// Commands go out only after login (TS above 9); follow and observe then wait for the game
		// header.
		if (TS>9) {
			r3T.Send(r);
			if (r.startsWith("follow")) {TS=56;};
			if (r.startsWith("observe")) {TS=56;};
		};
	};

	//---------------------------------
	//----  --telnet--------
	void MessageTelnetView() {
		// The message is empty; the handler reads TS and telnBuf directly, so myHd1 must already
		// have been created by ActivateTelnetView.
		Message message=myHd1.obtainMessage();
		myHd1.sendMessage(message);
	};
	
	void ActivateTelnetView(int NewSckt) {
		setContentView(R.layout.r3telnet);
		// A new session gives the fics menu; otherwise the menu is fics if the game is over and
		// game-over if not.
		Switch=(NewSckt==1?1:(r3B.GameOver?1:4));
		SetMenuItems();
		final EditText tCmd = findViewById(R.id.tTelCmd);
		final EditText tOutp = findViewById(R.id.tTelnet);
		if (NewSckt==1) {//isNew
			TS=0;
			r3F.Get_Options();telnBuf+="Starting telnet session,\n"
				+"(options in menu)...\n";
			r3T.ServerName=r3F.Server;
			try {
				r3T.Port=Integer.valueOf(r3F.Port);
			} catch(NumberFormatException Exception) {
				// A port that is not a number falls back to 5000.
				r3T.Port=5000;
			};
			// The socket is created on its own thread after a 2 s pause, and only if no earlier
			// connect thread is still alive.
			if ((thread==null) || (!thread.isAlive())) {
				thread=new Thread() {
		    		public void run() {
		    			try {sleep(2000);
		    			r3T.CreateSocket();
					} catch (InterruptedException e) {
					e.printStackTrace(); };
		    		}
		    	};};
		    	if (!thread.isAlive()) {thread.start();};
		    };
		//---------------------------------
		//----  Handler  --telnet--------
	    myHd1=new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String tcmd=tCmd.getText().toString();
				if (TS==23) {tOutp.setText("");
					TS=24;};
				if (tcmd.length()==0) {
				if (telnBuf.length() >0) {
					String c=tOutp.getText().toString();
					if ((TS>9) && (c.length()>2000)) {
						tOutp.setText("");};
					synchronized(briladorActivity.this) {tOutp.append(telnBuf); telnBuf="";};
					tCmd.requestFocusFromTouch();
					};};
				if (TS==20) {
					Switch=3;
				    ActivateBoardView();TS=26;					
				};
				if (TS==58) {
					Switch=5;
				    ActivateBoardView();TS=60;					
				};
			} //
	    };//telnetView
	    tCmd.setOnKeyListener(new View.OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	                // If the event is a key-down event on the "enter" button
	                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
	                    (keyCode == KeyEvent.KEYCODE_ENTER)) {
	                	String tcmd=tCmd.getText().toString().trim();
	                	if (tcmd.length()>0) {TelnetAct2(tcmd); 
	          	} else if (Switch==4) BackToActivateBoardView();
	                tCmd.setText(""); tCmd.requestFocusFromTouch();return true;
	                } else
		            return false;
	        }
	});
	} //ActivateTelnetView;
	
	void BackToActivateTelnetView() {
		// Above 50 the user is watching, so both observe and follow are stopped, and TS 62 makes
		// the next board view start a fresh board. Otherwise TS 23 makes the handler clear the
		// console on its next message.
		if (TS>50) {
			r3B.GameOver=true;
			r3T.Send("unobserve");
			r3T.Send("unfollow");TS=62;
			} else {
				if (!r3B.GameOver)
				{telnBuf+="Use SAY to chat, or other commands...\n";};
				TS=23;
			};
		ActivateTelnetView(0);
	};


	Thread thread;
	
	void ActivateFicsOptionsView() {
		// Any running session is logged out before its options are edited.
		if (TS>0) {
			TS=99;TelnetAct2("exit");}; // exit if any
		r3F.Get_Options();
		setContentView(R.layout.r3fics);
		tfServer = findViewById(R.id.fServer);
		tfPort = findViewById(R.id.fPort);
		tfLogin = findViewById(R.id.fLogin);
		tfPassw = findViewById(R.id.fPassw);
		tfSave  = findViewById(R.id.tSave);
		tfStartCmds = findViewById(R.id.fStartCmds);
		tfGrabMask   = findViewById(R.id.fGrabMask);
		tfGrabNotMask   = findViewById(R.id.fGrabNotMask);
		tfServer.setText(r3F.Server);
		tfPort.setText(r3F.Port);
		tfLogin.setText(r3F.UserLogin);
		tfPassw.setText(r3F.Password);
		// Stored lists are ';'-separated and are shown one per line.
		tfStartCmds.setText(r3F.StartCmds.replace(';', '\n'));
		tfGrabMask.setText(r3F.Grab.Mask.replace(';', '\n'));
		tfGrabNotMask.setText(r3F.Grab.NotMask.replace(';', '\n'));
		tfSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveFicsOpts();
			}
		});
		Switch=2;
		SetMenuItems();
	};
	void SaveFicsOpts() {
		r3F.Server=tfServer.getText().toString();
		r3F.Port=tfPort.getText().toString();
		r3F.UserLogin=tfLogin.getText().toString();
		r3F.Password=tfPassw.getText().toString();
		r3F.StartCmds=tfStartCmds.getText().toString();
		r3F.Grab.Mask=tfGrabMask.getText().toString();
		r3F.Grab.NotMask=tfGrabNotMask.getText().toString();
		r3F.Save_Options();
		// Saving also starts a new session with the new options.
		ActivateTelnetView(1);
	}
	EditText tfServer;
	EditText tfPort;
	EditText tfLogin;
	EditText tfPassw;
	Button tfSave;
	EditText tfStartCmds;
	EditText tfGrabNotMask;
	EditText tfGrabMask;

	//---------------------------------
	//----  RedrawSurface---------
	SurfaceHolder SurfHd;
void ActivateBoardView() {
	  setContentView(R.layout.main);
	  SetMenuItems();
	  // Coming back from watching, a fresh board replaces the observed position.
	  if (TS==62) {
		  r3B=new briladorBoard(this);
		  RdrwBrd();};
	  SurfaceView surface = findViewById(R.id.Surf1);
	  surface.setOnTouchListener(new View.OnTouchListener() {
		  public boolean onTouch(View v, MotionEvent event) {
			  // Only touch-down is passed to the board; returning true keeps the rest of the
			  // gesture away from other views.
			  if (event.getAction() == MotionEvent.ACTION_DOWN) {
				  r3B.mousePressAt(event.getX(), event.getY());
	              RdrwBrd();	   
			  };
	        return true;
		  }
	  });
	  surface.getHolder().addCallback(new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			RdrwBrd();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// The holder is kept for myHd2; nothing is drawn until the surface exists.
			SurfHd=holder;
			RdrwBrd();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}} );
	  //------------------------------------------
	  //--------------  Handler
	  myHd2 = new Handler() {
		  @Override
		  public void handleMessage(Message msg) {
			  if (SurfHd!=null) {
				  Canvas canvas = SurfHd.lockCanvas();
				  if (canvas != null) {
					  r3B.Draw(canvas,SurfHd);
					  SurfHd.unlockCanvasAndPost(canvas);
					  // After the first draw in a game, TS moves from 26 to 22 and a refresh is
					  // requested, so the server resends the position.
					  if (TS==26) {
						  TS=22;
						  RefreshFics();
						  RdrwBrd();};
					  // When a played game ends, the menu switches to row 5, which offers only
					  // Console.
					  if ((TS<50) && (r3B.Fics.FicsGame) && (r3B.GameOver) ) {
						  Switch=5;
						  SetMenuItems();};
		  		};
			};
		  }; 
	   };
	}
	void BackToActivateBoardView() {
		// TS 20 makes myHd1 reopen the board in the in-game menu; TS 10 leaves the console idle.
		if (r3B.GameOver) {TS=10;} else {TS=20;};
			MessageTelnetView();
	}
	
	void RdrwBrd() {
		// Drawing always happens on the main thread through myHd2, even when requested from the
		// timer thread.
		Message message=myHd2.obtainMessage();
		myHd2.sendMessage(message);
	};

	int FicsRedrawer=0;
	//---------------------------------
	//----  FICS
	void RefreshFics() {
		// "refresh" is sent only on the in-game or watching screen, or while TS is 20–29.
		if ((Switch==3)||(Switch==5)
		||((TS>=20)&&(TS<=29)))
			{r3T.Send("refresh");
			}
	};

void GetGamesListFics() {
	// Requests "games /s" when TS is 40 or odd and "/b" otherwise, so the retries alternate list
	// types. It clears the candidate but keeps History.
	r3T.Send("games /"+((TS==40)||((TS&1)>0)?"s":"b"));
	Obs.Game="";
	Obs.smMoveNr=0;
	Obs.mlistMoveNr=0;
}
	ObsData Obs=new ObsData();
	int tick4grab=0;
	
	//-----------------------------------------------------
	String InQuotes(String S,int quoteType) {
		// text between the first pair of quotes (0 = double, else single)
		String quoted="";
		// Returns the text between the first two quotes: for example, a "b c" d gives b c. With
		// only one quote it returns the rest after it; with none it returns "".
		char	quote=(quoteType==0? '"' :'\'');
		int a=S.indexOf(quote);
		if (a>=0) {
			quoted=S.substring(a+1);
			a=quoted.indexOf(quote);
			// Two adjacent quotes give "".
			if (a==0) {quoted="";
			} else {if (a>0) {quoted=quoted.substring(0,a);};};
			};
		return quoted;
	}; // InQuotes
};
