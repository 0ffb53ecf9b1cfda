/*
 * Keeps the board in the array B and derives the string fields from it. Moves go through put, and
 * makePosition then rewrites c0_position. Legal moves come from canMove, which knows each piece's
 * rule, filtered by exposes, which plays the move on a copy and asks attacked whether the own king
 * is hit. Castling rights and en passant are read from c0_moveslist. c0_move_to never flips
 * c0_sidemoves; c0_set_start_position flips it while replaying, and other callers must do it
 * themselves.
 */
package com.brilador;

// The rules of chess: the position, the legal moves, check, mate and stalemate, the moves played
public class c0_chess {

	public String c0_position = "";	// "wpe2," for each piece
	public String c0_moveslist = "";	// "e2e4", a promotion followed by "[Q]"
	public int c0_sidemoves = 1;		// 1 White to move, -1 Black
	/**
	 * The letter for the next promotion. c0_move_to takes it first, then c0_become_from_engine,
	 * then "Q", and keeps only the first character, upper-cased, so "n" gives a knight.
	 */
	public String c0_become = "";
	public String c0_become_from_engine = "";

	String[] B = new String[64];		// square rank*8+file: "wp", "bN"... or null

	public c0_chess() {
		c0_set_start_position("");
	}

	/**
	 * No range check is made: "e2" gives (2-1)*8 + 4 = 12, and nm(12) gives "e2" back.
	 */
	static int sq(String s) {
		return ((s.charAt(1) - '1') << 3) + (s.charAt(0) - 'a');
	}

	static String nm(int i) {
		return "" + (char)('a' + (i & 7)) + (char)('1' + (i >> 3));
	}

	void makePosition() {
		StringBuilder s = new StringBuilder();
		for (int i=0; i<64; i++) if (B[i]!=null) s.append(B[i]).append(nm(i)).append(',');
		c0_position = s.toString();
	}

	// squares between f and t on a line are empty
	boolean clear(int f, int t) {
		// The step along the line: e1 to h1 gives 1, and a1 to h8 gives 9. Callers make sure f and
		// t share a rank, file or diagonal first, or the loop would never land on t.
		int s = Integer.signum((t >> 3) - (f >> 3))*8 + Integer.signum((t & 7) - (f & 7));
		for (int i=f+s; i!=t; i+=s) if (B[i]!=null) return false;
		return true;
	}

	// the piece on f may go to t by its own rule (own king's safety aside)
	boolean canMove(int f, int t) {
		String p = B[f];
		char c = p.charAt(0);
		if (f==t || (B[t]!=null && B[t].charAt(0)==c)) return false;
		int dx = (t & 7) - (f & 7), dy = (t >> 3) - (f >> 3), ax = Math.abs(dx), ay = Math.abs(dy);
		switch (p.charAt(1)) {
		case 'N': return ax*ay==2;
		case 'B': return ax==ay && clear(f, t);
		case 'R': return (ax==0 || ay==0) && clear(f, t);
		case 'Q': return (ax==ay || ax==0 || ay==0) && clear(f, t);
		case 'K': return (ax<=1 && ay<=1) || (ay==0 && ax==2 && canCastle(f, t));
		default:
			int d = (c=='w' ? 1 : -1);
			// A pawn pushes only onto an empty square, and two squares only from its home rank
			// with the square between empty. It goes sideways only to capture or onto the en
			// passant square.
			if (dx==0 && B[t]==null) return dy==d || (dy==2*d && (f >> 3)==(c=='w' ? 1 : 6) && B[f+8*d]==null);
			return ax==1 && dy==d && (B[t]!=null || t==epSquare());
		}
	}

	// the king and that rook never moved, the way is free and not attacked
	boolean canCastle(int f, int t) {
		char c = B[f].charAt(0), o = (c=='w' ? 'b' : 'w');
		int s = (t>f ? 1 : -1), r = (t>f ? f+3 : f-4);
		if (f!=(c=='w' ? 4 : 60) || !(c+"R").equals(B[r]) || !clear(f, r)
			|| c0_moveslist.contains(nm(f)) || c0_moveslist.contains(nm(r))) return false;
		return !attacked(f, o) && !attacked(f+s, o) && !attacked(t, o);
	}

	// the square passed by a pawn's two-square push just played, or -1
	int epSquare() {
		String m = c0_D_last_move_was();
		if (m.length()<4) return -1;
		int f = sq(m.substring(0, 2)), t = sq(m.substring(2, 4));
		// Only the move just played counts: after e7e5, f=52 and t=36 give (52+36)/2=44, which is
		// e6.
		return (B[t]!=null && B[t].charAt(1)=='p' && Math.abs(t-f)==16) ? (f+t)/2 : -1;
	}

	boolean attacked(int s, char by) {
		for (int f=0; f<64; f++) {
			String p = B[f];
			if (p==null || p.charAt(0)!=by) continue;
			int ax = Math.abs((s & 7) - (f & 7)), dy = (s >> 3) - (f >> 3);
			char k = p.charAt(1);
			// Pawns attack only diagonally and kings one square, so neither uses canMove. For the
			// king this also keeps canCastle, which calls attacked, from being reached again.
			if (k=='p' ? (ax==1 && dy==(by=='w' ? 1 : -1)) : k=='K' ? (ax<=1 && Math.abs(dy)<=1) : canMove(f, s)) return true;
		}
		return false;
	}

	int king(char c) {
		for (int k=0; k<64; k++) if ((c+"K").equals(B[k])) return k;
		return -1;
	}

	// plays the move on the board: capture, castling's rook, en passant, promotion to "Q", "N"...
	void put(int f, int t, String become) {
		String p = B[f];
		// En passant: a pawn moving sideways onto an empty square takes the pawn beside it, on f's
		// rank and t's file; e5d6 clears 32|3=35, which is d5.
		if (p.charAt(1)=='p' && (t & 7)!=(f & 7) && B[t]==null) B[(f & ~7) | (t & 7)] = null;
		if (p.charAt(1)=='K' && Math.abs(t-f)==2) {
			int r = (t>f ? f+3 : f-4);
			B[(f+t)/2] = B[r]; B[r] = null;
		}
		if (p.charAt(1)=='p' && (t >> 3)%7==0) p = p.charAt(0)+become;
		B[t] = p; B[f] = null;
	}

	boolean exposes(int f, int t) {
		String[] keep = B.clone();
		char c = B[f].charAt(0);
		// The kind of the promoted piece can't change whether the own king is attacked, so "Q"
		// serves; B is then restored from the copy.
		put(f, t, "Q");
		int k = king(c);
		boolean r = k>=0 && attacked(k, c=='w' ? 'b' : 'w');
		B = keep;
		return r;
	}

	String legal(char c) {
		StringBuilder r = new StringBuilder();
		for (int f=0; f<64; f++) if (B[f]!=null && B[f].charAt(0)==c)
			for (int t=0; t<64; t++) if (canMove(f, t) && !exposes(f, t)) r.append(nm(f)).append(nm(t)).append(',');
		return r.toString();
	}

	public String c0_get_next_moves() {
		return legal(c0_sidemoves>0 ? 'w' : 'b');
	}

	public void c0_move_to(String from, String to) {
		int f = sq(from), t = sq(to);
		String b = (c0_become.length()>0 ? c0_become : c0_become_from_engine.length()>0 ? c0_become_from_engine : "Q");
		b = b.substring(0, 1).toUpperCase();
		boolean promo = B[f].charAt(1)=='p' && (t >> 3)%7==0;
		put(f, t, b);
		c0_moveslist += from + to + (promo ? "[" + b + "]" : "");
		makePosition();
	}

	public String c0_D_what_at(String s) {
		String p = B[sq(s)];
		return (p==null ? "" : p);
	}

	public boolean c0_D_is_check_to_king(String col) {
		int k = king(col.charAt(0));
		return k>=0 && attacked(k, col.equals("w") ? 'b' : 'w');
	}

	public boolean c0_D_is_mate_to_king(String col) {
		return c0_D_is_check_to_king(col) && legal(col.charAt(0)).length()==0;
	}

	public boolean c0_D_is_stalemate_to_king(String col) {
		return !c0_D_is_check_to_king(col) && legal(col.charAt(0)).length()==0;
	}

	public String c0_D_last_move_was() {
		int l = c0_moveslist.length();
		return (l==0 ? "" : c0_moveslist.substring(l - (c0_moveslist.endsWith("]") ? 7 : 4)));
	}

	public void c0_take_back() {
		int l = c0_moveslist.length() - c0_D_last_move_was().length();
		c0_set_start_position(c0_moveslist.substring(0, l));
	}

	public void c0_set_start_position(String moves) {
		B = new String[64];
		String r = "RNBQKBNR";
		for (int i=0; i<8; i++) {
			B[i] = "w" + r.charAt(i); B[8+i] = "wp"; B[48+i] = "bp"; B[56+i] = "b" + r.charAt(i);
		}
		c0_moveslist = "";
		c0_sidemoves = 1;
		// Moves come four characters at a time, and three more are skipped after a "[X]" suffix;
		// c0_sidemoves flips after each move.
		for (int i=0; i+4<=moves.length(); i+=4, c0_sidemoves=-c0_sidemoves) {
			c0_become = "";
			if (i+4<moves.length() && moves.charAt(i+4)=='[') c0_become = moves.substring(i+5, i+6);
			c0_move_to(moves.substring(i, i+2), moves.substring(i+2, i+4));
			if (c0_become.length()>0) i+=3;
		}
		c0_become = "";
		makePosition();
	}

	// a move in standard notation ("Nbd7", "exd5", "O-O", "e8=Q+") as the legal move of col it names
	public String c0_from_Crafty_standard(String san, String col) {
		String s = san.replaceAll("[+#!?]", "").trim(), promo = "";
		char c = col.charAt(0);
		int back = (c=='w' ? 0 : 56);
		if (s.startsWith("O-O")) {
			String m = nm(back+4) + nm(back + (s.equals("O-O") ? 6 : 2));
			// Castling is named only if it is legal for col and the king stands on e1 or e8.
			return ("," + legal(c)).contains("," + m + ",") && (c+"K").equals(B[back+4]) ? m : "";
		}
		int e = s.indexOf('=');
		if (e>0) { promo = s.substring(e+1, e+2); s = s.substring(0, e); }
		if (s.length()<2) return "";
		char pc = ("NBRQK".indexOf(s.charAt(0))>=0 ? s.charAt(0) : 'p');
		String to = s.substring(s.length()-2), dis = s.substring(pc=='p' ? 0 : 1, s.length()-2).replace("x", "");
		String[] mv = legal(c).split(",");
		for (String m : mv) {
			if (m.length()<4 || !m.substring(2).equals(to) || B[sq(m)].charAt(1)!=pc) continue;
			boolean fits = true;
			// A file letter must be the move's first character and a rank digit its second: "Nbd7"
			// keeps b8d7, and "R3h2" keeps h3h2.
			for (char d : dis.toCharArray()) fits &= m.indexOf(d)==((d>='a' && d<='h') ? 0 : 1);
			if (fits) return m + promo;
		}
		return "";
	}

	public void c0_clear_at(String s) {
		B[sq(s)] = null;
		makePosition();
	}

	public void c0_add_piece(String pc) {
		B[sq(pc.substring(2, 4))] = pc.substring(0, 2);
		makePosition();
	}
}
