/*
 * Checks the FICS helpers that need no server: splitting parts, saving options and reading them
 * back, quoted text, grabbing seeks by masks and the value of TS, clock colours, and how
 * FICSverifyGame rewinds when the server's move number drops.
 */
package com.brilador;

import static org.junit.Assert.*;

import android.graphics.Color;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import org.junit.Test;

public class FicsRulesTest extends Harness {

	@Test
	public void partsAndOptions() {
		r3fics f = new r3fics();
		// Parts are counted from 0 and trimmed; a part that is missing or empty gives null.
		assertEquals("b", f.getNextPartBy(';', 1, "a; b ;c"));
		assertEquals("c", f.getNextPartBy(';', 2, "a;b;c"));
		assertNull(f.getNextPartBy(';', 3, "a;b;c"));
		assertNull(f.getNextPartBy(';', 1, "a;"));
		assertNull(f.getNextPartBy(';', 0, ""));
		f.Server = "s"; f.Port = "1"; f.UserLogin = "u"; f.Password = "p";
		f.StartCmds = "x\ny\n"; f.Grab.Mask = "a|b;c;"; f.Grab.NotMask = "";
		f.Save_Options();
		r3fics g = new r3fics();
		g.Get_Options();
		// Start commands come back joined by ';', and masks lose their trailing ';': "x\ny\n"
		// reads as "x;y", and "a|b;c;" as "a|b;c".
		assertEquals("s 1 u p x;y a|b;c ", g.Server + " " + g.Port + " " + g.UserLogin + " " + g.Password + " " + g.StartCmds + " " + g.Grab.Mask + " " + g.Grab.NotMask);
	}

	@Test
	public void quotesAndMasks() {
		start();
		assertEquals("b c", a.InQuotes("a \"b c\" d", 0));
		assertEquals("e4 (0:01)", a.InQuotes("Moves : 'e4 (0:01)'", 1));
		assertEquals("rest", a.InQuotes("a \"rest", 0));
		assertEquals("", a.InQuotes("none", 0));
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		a.r3T.DOut = new DataOutputStream(sent);
		a.r3F.Grab.Mask = "play;blitz|standard";
		a.r3F.Grab.NotMask = "nobody|BadUser1";
		a.TS = 14;
		a.TelnetAction("A (1500) seeking 1 0 rated lightning (\"play 1\" to respond)");
		a.TelnetAction("BadUser1 (1500) seeking 5 0 rated blitz (\"play 2\" to respond)");
		// The lightning seek fails the mask and BadUser1's blitz seek is caught by NotMask, so
		// nothing is sent.
		assertEquals("", sent.toString());
		a.TelnetAction("C (1500) seeking 15 0 rated Standard (\"play 3\" to respond)");
		// "Standard" still matches "standard", and the answer raises TS to 15; the server's
		// refusal sets it back to 14.
		assertEquals("play 3\r\n", sent.toString());
		assertEquals(15, a.TS);
		a.TelnetAction("That seek is not available.");
		assertEquals(14, a.TS);
	}

	@Test
	public void clocks() {
		briladorBoard b = new briladorBoard(null);
		assertEquals(Color.RED, b.ColorByClock("0:45"));
		assertEquals(Color.GREEN, b.ColorByClock("2:10"));
		assertEquals(Color.WHITE, b.ColorByClock("4:00"));
		// Three-part clocks are read as hours, minutes and seconds: an hour is white, and ninety
		// seconds is red.
		assertEquals(Color.WHITE, b.ColorByClock("1:00:30"));
		assertEquals(Color.RED, b.ColorByClock("0:01:30"));
	}

	@Test
	public void rewindAfterTakeback() {
		briladorBoard b = new briladorBoard(null);
		b.Fics.FicsGame = true;
		b.C0.c0_set_start_position("e2e4e7e5g1f3b8c6");
		b.Fics.currGMove = " 3 (White)";
		assertTrue(b.FICSverifyGame());
		assertEquals(16, b.C0.c0_moveslist.length());
		// The move number fell by one full move, so two half-moves are taken back and White is to
		// move again. A third call with the same number gives false.
		b.Fics.currGMove = " 2 (White)";
		assertTrue(b.FICSverifyGame());
		assertEquals("e2e4e7e5", b.C0.c0_moveslist);
		assertEquals(1, b.C0.c0_sidemoves);
		assertTrue(b.GenNextMoves.contains(",g1f3,"));
		assertFalse(b.FICSverifyGame());
	}
}
