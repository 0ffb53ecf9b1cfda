/*
 * Runs the app against ficsserver on a loopback port chosen by the system. login goes through the
 * options screen, enters the server's address and saves, which starts the session. The tests then
 * check the saved options and their reset, the start commands, following a player, grabbing and
 * resigning a seek, watching a strong game, and logging out. close ends the app's connection first
 * and then the server socket, which also stops the server's accept and tick threads.
 */
package com.brilador;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.widget.EditText;
import org.junit.After;
import org.junit.Test;

public class FicsTest extends Harness {

	ficsserver srv = new ficsserver();

	@After
	public void close() throws Exception {
		if (a!=null && a.r3T.active) a.r3T.CloseSocket();
		srv.server.close();
	}

	EditText field(int id) {
		return a.findViewById(id);
	}

	// the first FICS opens the options; Save with the stand-in's address starts the session
	void login() throws Exception {
		int port = srv.start(0);
		start();
		surface();
		menu(R.id.but3);
		assertEquals(2, a.Switch);
		field(R.id.fServer).setText("localhost");
		field(R.id.fPort).setText("" + port);
		a.findViewById(R.id.tSave).performClick();
		assertTrue(until(() -> a.TS==10));
	}

	// Enter in the console sends the command line
	void type(String cmd) {
		EditText t = field(R.id.tTelCmd);
		t.setText(cmd);
		t.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void options() throws Exception {
		login();
		// The default NotMask names BadUser1, the name the server gives to the seeks that must be
		// refused.
		assertTrue(filefunc.getFileValue("ficsopt.txt", a).contains("GrabNotMask=BadUser1;BadUser2\n"));
		a.r3F.Server = "";
		a.r3F.Get_Options();
		assertEquals("localhost", a.r3F.Server);
		assertEquals("" + srv.server.getLocalPort(), a.r3F.Port);
		assertEquals("set silence 1;set shout 0;set kibitz 0;set tell 0;set chanoff 1;set echo 1;set style 1", a.r3F.StartCmds);
		assertFalse(a.r3F.FirstTimeLoading());
		a.r3F.Reset_Options();
		assertTrue(a.r3F.FirstTimeLoading());
		a.r3F.Get_Options();
		assertEquals("freechess.org", a.r3F.Server);
		a.r3F.Server = "localhost";
		a.r3F.Port = "" + srv.server.getLocalPort();
		a.r3F.Save_Options();
		menu(R.id.but3);	// the options again: the session logs out; Back starts a new one
		assertEquals(2, a.Switch);
		assertTrue(until(() -> !a.r3T.active));
		back();
		assertTrue(until(() -> a.TS==10));
	}

	@Test
	public void session() throws Exception {
		login();
		// The server names a login that starts with "guest" as Guest plus four capital letters.
		assertTrue(a.r3F.UserLogin.matches("Guest[A-Z]{4}"));
		EditText out = field(R.id.tTelnet);
		// The server answers each set with "<name> set to <value>.", and style is the last start
		// command.
		assertTrue(until(() -> out.getText().toString().contains("style set to 1.")));
		assertTrue(out.getText().toString().contains("silence set to 1."));
		type("follow " + srv.games.get(0).b);
		assertTrue(until(() -> a.TS==60 && a.r3B.Fics.observingMode));
		assertTrue(out.getText().toString().contains("You are now observing game " + srv.games.get(0).n));
	}

	void grab() throws Exception {
		login();
		menu(R.id.but2);
		assertTrue(until(() -> a.Switch==3));
		surface();
		assertTrue(until(() -> a.TS==22));
	}

	@Test
	public void grabGame() throws Exception {
		grab();
		briladorBoard.FicsData f = a.r3B.Fics;
		assertEquals(a.r3F.UserLogin, a.r3B.Inverted ? f.BlackUserLogin : f.WhiteUserLogin);
		// BadUser1's seeks are kept out by NotMask.
		assertNotEquals("BadUser1", a.r3B.Inverted ? f.WhiteUserLogin : f.BlackUserLogin);
		assertEquals("Console,Offer draw,Resign,TakeBack,", titles());
	}

	@Test
	public void play() throws Exception {
		grab();
		briladorBoard b = a.r3B;
		assertTrue(until(() -> a.toBeMyMove() && !b.Fics.currGMove.isEmpty()));
		int n = b.C0.c0_moveslist.length();
		String m = b.GenNextMoves.substring(1, 5);
		tap(m.substring(0, 2));
		tap(m.substring(2, 4));
		// The server's own side answers a second after the app's move, which makes eight
		// characters.
		assertTrue(until(() -> b.C0.c0_moveslist.length()==n+8));
		ficsserver.Game g = srv.find(a.r3F.UserLogin);
		assertEquals(m, g.C.c0_moveslist.substring(n, n+4));
		assertEquals(g.C.c0_moveslist, b.C0.c0_moveslist);
		menu(R.id.but1);	// Console, and Back to the board
		assertEquals(4, a.Switch);
		back();
		assertTrue(until(() -> a.Switch==3));
		surface();
		menu(R.id.but3);	// Resign
		assertTrue(until(() -> b.GameOver && a.Switch==5));
		assertEquals("Console,", titles());
		// The server scores a resignation against the player's side, so it is 1-0 when the app
		// played Black.
		assertTrue(b.Fics.InfoMess.endsWith(b.Inverted ? "1-0" : "0-1"));
	}

	@Test
	public void watch() throws Exception {
		login();
		menu(R.id.but1);
		assertTrue(until(() -> a.TS==60));
		surface();
		ficsserver.Game g = srv.find(a.Obs.Game);
		// The game in slot 0 always has White rated 2300 or more, so at least one game qualifies.
		assertTrue(g.wr>=2300 || g.br>=2300);
		assertEquals(g.w, a.r3B.Fics.WhiteUserLogin);
		// The server's threads hold its lock while they use clients.
		synchronized (srv) { srv.clients.get(0).send("BadUser1 tells you: 1|2"); }	// chat, no board row
		assertTrue(until(() -> String.join(",", a.r3B.Fics.InfoM3).contains("1|2")));
		String pos = a.r3B.C0.c0_position;
		assertTrue(until(() -> !a.r3B.C0.c0_position.equals(pos)));
		String p = a.r3B.C0.c0_position;
		// Entries look like "bpa7,": the comma before the first Black piece plus three characters
		// reaches that piece's square.
		tap(p.substring(p.indexOf(",b") + 3, p.indexOf(",b") + 5));	// a Black piece
		assertTrue(a.r3B.Inverted);
		back();
		// Back makes the app stop observing, and the server drops it from the game's watchers.
		assertTrue(until(() -> g.watchers.isEmpty()));
		assertEquals(1, a.Switch);
	}

	@Test
	public void exit() throws Exception {
		login();
		menu(R.id.but4);
		assertTrue(until(() -> !a.r3T.active));
		assertEquals(0, a.TS);
		assertEquals("New game,Undo move,FICS,About,", titles());
		// The server removes a client once its socket is closed.
		assertTrue(until(() -> srv.clients.isEmpty()));
	}
}
