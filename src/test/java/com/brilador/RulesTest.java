/*
 * Checks c0_chess through the board's C0. moves replays a game from the start and returns its
 * legal moves wrapped in commas, so a search can match a whole move. set places pieces on an empty
 * board and leaves c0_moveslist as it was.
 */
package com.brilador;

import static org.junit.Assert.*;

import org.junit.Test;

public class RulesTest {

	briladorBoard b = new briladorBoard(null);
	c0_chess C = b.C0;

	String moves(String played) {
		C.c0_set_start_position(played);
		return "," + C.c0_get_next_moves();
	}

	void set(String pieces) {
		for (int i=0; i<64; i++) C.c0_clear_at(c0_chess.nm(i));
		for (String p : pieces.split(",")) C.c0_add_piece(p);
	}

	@Test
	public void castling() {
		set("wKe1,wRa1,wRh1,bKe8,bRf8");
		String m = "," + C.c0_get_next_moves();
		assertTrue(m.contains(",e1c1,"));
		// The rook on f8 attacks f1, which the king would have to pass.
		assertFalse(m.contains(",e1g1,"));	// through the attacked f1
		C.c0_move_to("e1", "c1");
		assertEquals("wR", C.c0_D_what_at("d1"));
		assertEquals("", C.c0_D_what_at("a1"));
		// The rook went back to h1, but h1 in the history still forbids castling.
		assertFalse(moves("g1f3a7a6e2e3a6a5f1e2a5a4h1g1a4a3g1h1b7b6").contains(",e1g1,"));	// the rook moved
	}

	@Test
	public void enPassant() {
		// d7d5 lands beside the pawn on e5, so e5d6 takes en passant.
		assertTrue(moves("e2e4a7a6e4e5d7d5").contains(",e5d6,"));
		C.c0_move_to("e5", "d6");
		assertEquals("", C.c0_D_what_at("d5"));
		assertFalse(moves("e2e4a7a6e4e5d7d5h2h3h7h6").contains(",e5d6,"));
	}

	@Test
	public void promotion() {
		set("wKe1,bKh8,wpa7,wpb7,wpc7");
		b.MOVEDO("a7a8");
		assertEquals("wQ", C.c0_D_what_at("a8"));
		// MOVEDO without a letter promotes to a queen and passes it on in lower case.
		assertTrue(b.FRmlist.endsWith("a7a8q"));
		C.c0_become_from_engine = "n";
		C.c0_move_to("b7", "b8");
		assertEquals("wN", C.c0_D_what_at("b8"));
		assertEquals("a7a8[Q]b7b8[N]", C.c0_moveslist);
		b.MOVEDO("c7c8n");	// the engine's move carries its letter already
		assertTrue(b.FRmlist.endsWith("a7a8q c7c8n"));
	}

	@Test
	public void checkMateStalemate() {
		C.c0_set_start_position("e2e4f7f6d1h5");
		b.UpdateInfoMessage();
		// g6 can block the queen, so this is only check.
		assertEquals("Check+", b.InfoMess);
		assertFalse(b.GameOver);
		C.c0_set_start_position("f2f3e7e5g2g4d8h4");
		b.UpdateInfoMessage();
		// Fool's mate: the queen on h4 leaves White no move.
		assertEquals("Checkmate! 0-1", b.InfoMess);
		C.c0_set_start_position("e2e3a7a5d1h5a8a6h5a5h7h5h2h4a6h6a5c7f7f6c7d7e8f7d7b7d8d3b7b8d3h7b8c8f7g6c8e6");
		b.UpdateInfoMessage();
		// Black has no legal move and isn't in check.
		assertEquals("Stalemate! 1/2-1/2", b.InfoMess);
		assertTrue(b.GameOver);
	}

	@Test
	public void takeBack() {
		moves("e2e4e7e5g1f3");
		C.c0_take_back();
		assertEquals("e2e4e7e5", C.c0_moveslist);
		// Taking back White's g1f3 makes White the side to move again.
		assertEquals(1, C.c0_sidemoves);
		assertEquals("wN", C.c0_D_what_at("g1"));
		assertEquals("", C.c0_D_what_at("f3"));
	}

	@Test
	public void standardNotation() {
		moves("e2e4g8f6b1c3d7d5");
		assertEquals("e4d5", C.c0_from_Crafty_standard("exd5", "w"));
		assertEquals("c3d5", C.c0_from_Crafty_standard("Nxd5", "w"));
		assertEquals("", C.c0_from_Crafty_standard("Nf3", "b"));
		moves("d2d4g8f6c2c4d7d6b1c3");
		assertEquals("b8d7", C.c0_from_Crafty_standard("Nbd7", "b"));
		// Both knights reach d7, so the file letter decides.
		assertEquals("f6d7", C.c0_from_Crafty_standard("Nfd7", "b"));
		set("wKe1,wRh1,wRh3,bKa8,wpe7");
		// Both rooks reach h2, and the rank digit picks the one on h3.
		assertEquals("h3h2", C.c0_from_Crafty_standard("R3h2", "w"));
		assertEquals("e1g1", C.c0_from_Crafty_standard("O-O", "w"));
		assertEquals("", C.c0_from_Crafty_standard("O-O-O", "w"));
		// The check sign is dropped and the promotion letter appended.
		assertEquals("e7e8Q", C.c0_from_Crafty_standard("e8=Q+", "w"));
	}

	@Test
	public void book() {
		String all = "," + C.c0_get_next_moves(), g = new c0_opn().c0_Opening("");
		// Each entry, such as "e2e4 C60,", takes nine characters, and at least two first moves are
		// offered.
		assertTrue(g.length()>=18 && g.length()%9==0);
		for (int i=0; i<g.length(); i+=9) assertTrue(all.contains("," + g.substring(i, i+4) + ","));
		assertTrue(new c0_opn().c0_Opening("e2e4e7e5").contains("g1f3"));
		assertEquals("", new c0_opn().c0_Opening("a2a3"));
	}
}
