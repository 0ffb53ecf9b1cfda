/*
 * Drives the full activity through Harness. launch checks the menu titles, a drawn board, the
 * About toast, and that the timer is cancelled along with the activity. play makes a move by taps
 * and waits for the engine's reply; playEngine and undo build on it, and newGame checks that each
 * new game swaps sides.
 */
package com.brilador;

import static org.junit.Assert.*;

import java.util.TimerTask;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BoardTest extends Harness {

	@Test
	public void launch() {
		start();
		surface();
		assertTrue(a.getApplication() instanceof brilador);
		assertEquals("New game,Undo move,FICS,About,", titles());
		int[] e2 = at("e2"), e4 = at("e4");
		assertNotEquals(screen.getPixel(e4[0], e4[1] - 30), screen.getPixel(e2[0], e2[1] - 30));
		menu(R.id.but4);
		assertEquals(a.getString(R.string.about), ShadowToast.getTextOfLatestToast());
		run.destroy();	// the timer ends with the activity
		assertThrows(IllegalStateException.class, () -> a.r3Timer.schedule(new TimerTask() { public void run() { } }, 1));
	}

	// taps the first legal move, an illegal target before it, and waits for the engine's answer
	String play() {
		briladorBoard b = a.r3B;
		assertTrue(until(() -> a.toBeMyMove()));
		int n = b.C0.c0_moveslist.length();
		// GenNextMoves starts with a comma, so characters 1 to 4 are its first move.
		String m = b.GenNextMoves.substring(1, 5);
		tap(m.substring(0, 2));
		tap(b.Inverted ? "e8" : "e1");
		assertEquals(n, b.C0.c0_moveslist.length());
		tap(m.substring(2, 4));
		assertEquals(m, b.C0.c0_moveslist.substring(n, n+4));
		// Four characters for the move tapped, and four for the engine's answer.
		assertTrue(until(() -> b.C0.c0_moveslist.length()==n+8));
		return m;
	}

	@Test
	public void playEngine() {
		start();
		surface();
		play();
	}

	@Test
	public void newGame() {
		start();
		for (int i=0; i<2; i++) {
			boolean inv = a.r3B.Inverted;
			menu(R.id.but1);
			assertEquals(!inv, a.r3B.Inverted);
			// When the app takes Black the engine opens, so one move is waited for.
			if (a.r3B.Inverted) assertTrue(until(() -> a.r3B.C0.c0_moveslist.length()==4));
			else assertEquals("", a.r3B.C0.c0_moveslist);
		}
	}

	@Test
	public void undo() {
		start();
		surface();
		assertTrue(until(() -> a.toBeMyMove()));
		String before = a.r3B.C0.c0_moveslist;
		play();
		menu(R.id.but2);
		assertEquals(before, a.r3B.C0.c0_moveslist);
		assertTrue(a.toBeMyMove());
	}
}
