package com.brilador;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// Stand-in for the FICS chess server, which can't be reached here: a small telnet server on localhost
// that logs its clients in, runs games between named players to watch, offers seeks to grab and plays
// the seeker's side, with the rules of the app's own c0_chess (see ../shared/FICS-STANDIN.md).
// Start: java -cp target/classes com.brilador.ficsserver 5000
public class ficsserver {

	static final String[] NAMES = {"Tal", "Petrosian", "Botvinnik", "Smyslov", "Spassky", "Karpov", "Euwe", "Alekhine", "Lasker", "Steinitz"};
	final Random rnd = new Random();
	final List<Game> games = new ArrayList<>();
	final List<Client> clients = new ArrayList<>();
	final List<Seek> seeks = new ArrayList<>();
	int gameNo = 1, seekNo = 1, ticks = 0;
	ServerSocket server;

	public static void main(String[] args) throws Exception {
		System.out.println("listening on port " + new ficsserver().start(args.length>0 ? Integer.parseInt(args[0]) : 5000));
		Thread.currentThread().join();
	}

	// listens on localhost (port 0: any free one), returns the port
	public int start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		for (int k=0; k<3; k++) seeks.add(new Seek(k));
		daemon(() -> {
			try { while (true) new Client(server.accept()).start(); } catch (IOException e) { }
		});
		daemon(() -> {
			while (!server.isClosed()) {
				synchronized (this) { tick(); }
				try { Thread.sleep(100); } catch (InterruptedException e) { }
			}
		});
		return server.getLocalPort();
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static String clock(long ms) {
		long s = Math.max(0, ms/1000);
		return s/60 + ":" + String.format("%02d", s%60);
	}

	class Seek {
		int n = seekNo++, kind, rating = 1200 + rnd.nextInt(900), t;
		String name;

		// kind 0: the app's default GrabMask takes it; 1: GrabNotMask rejects it; 2: GrabMask rejects it
		Seek(int kind) {
			this.kind = kind;
			name = (kind==1 ? "BadUser1" : NAMES[rnd.nextInt(NAMES.length)]);
			t = (kind==2 ? 1 : 10 + 5*rnd.nextInt(3));
		}

		String type() {
			return (t==1 ? "lightning" : t==10 ? "blitz" : "standard");
		}

		String line() {
			return name + " (" + rating + ") seeking " + t + " 0 " + (kind==1 ? "rated " : "unrated ") + type() + " (\"play " + n + "\" to respond)";
		}
	}

	class Game {
		int n = gameNo++, wr, br, tc, slot = -1;
		String w, b, type;
		c0_chess C = new c0_chess();
		long[] left = new long[2];		// White's and Black's time, ms
		long since = System.currentTimeMillis(), due;
		List<String> hist = new ArrayList<>();	// "e4 (0:02)" for each move
		Client player;
		int side;						// the client's side: 1 White, -1 Black
		List<Client> watchers = new ArrayList<>();

		Game(String w, int wr, String b, int br, int tc, String type) {
			this.w = w; this.wr = wr; this.b = b; this.br = br; this.tc = tc; this.type = type;
			left[0] = left[1] = tc*60000L;
		}

		long time(int s) {
			int i = (s>0 ? 0 : 1);
			return left[i] - (s==C.c0_sidemoves ? System.currentTimeMillis() - since : 0);
		}

		int strength(char col) {
			int v = 0;
			for (String p : C.c0_position.split(",")) if (p.length()==4 && p.charAt(0)==col) v += new int[] {1, 3, 3, 5, 9, 0}["pNBRQK".indexOf(p.charAt(1))];
			return v;
		}

		String head() {
			return "Game " + n + " (" + w + " vs. " + b + ")";
		}

		String list() {
			int s = C.c0_sidemoves;
			return String.format("%3d %4d %-11.10s %4d %-10.10s [ %cr%3d %3d] %6s - %6s (%2d-%2d) %s: %2d", n, wr, w, br, b, type.charAt(0), tc, 0,
				clock(time(1)), clock(time(-1)), strength('w'), strength('b'), s>0 ? "W" : "B", hist.size()/2 + 1);
		}

		// the board block (style 1) as client c sees it
		void board(Client c) {
			List<String> l = new ArrayList<>();
			l.add(head());
			int h = hist.size();
			if (h>0) l.add((h%2==1 ? "White" : "Black") + " Moves : '" + hist.get(h-1) + "'");
			String[] info = {"Move # : " + (h/2 + 1) + (C.c0_sidemoves>0 ? " (White)" : " (Black)"), "",
				"White Clock : " + clock(time(1)), "Black Clock : " + clock(time(-1)),
				"White Strength : " + strength('w'), "Black Strength : " + strength('b'), "", ""};
			for (int r=8; r>=1; r--) {
				String row = "  " + r + " |";
				for (int q=0; q<8; q++) {
					String p = C.c0_D_what_at("" + (char)(c==player && side<0 ? 'h'-q : 'a'+q) + r);
					row += (p.isEmpty() ? "   " : p.charAt(0)=='w' ? " " + p.toUpperCase().charAt(1) + " " : " *" + p.toUpperCase().charAt(1)) + "|";
				}
				l.add(row + (info[8-r].isEmpty() ? "" : "     " + info[8-r]));
			}
			c.send(l.toArray(new String[0]));
		}

		void show() {
			if (player!=null) board(player);
			for (Client c : watchers) board(c);
		}

		void tell(String line) {
			if (player!=null) player.send(line);
			for (Client c : watchers) c.send(line);
		}
	}

	// a legal move ("e2e4", "e7e8n") in standard notation, before it is played: "Nbd7", "exd5", "e8=N"
	static String san(c0_chess C, String m) {
		String f = m.substring(0, 2), t = m.substring(2, 4), p = C.c0_D_what_at(f);
		char k = p.charAt(1);
		if (k=='K' && Math.abs(f.charAt(0) - t.charAt(0))==2) return (t.charAt(0)=='g' ? "O-O" : "O-O-O");
		boolean cap = C.c0_D_what_at(t).length()>0 || (k=='p' && f.charAt(0)!=t.charAt(0));
		if (k=='p') return (cap ? f.charAt(0) + "x" : "") + t + ("18".indexOf(t.charAt(1))>=0 ? "=" + (m.length()>4 ? m.substring(4, 5).toUpperCase() : "Q") : "");
		boolean other = false, file = false, rank = false;
		for (String o : C.c0_get_next_moves().split(",")) {
			if (o.length()==4 && o.endsWith(t) && !o.startsWith(f) && C.c0_D_what_at(o.substring(0, 2)).equals(p)) {
				other = true;
				file |= o.charAt(0)==f.charAt(0);
				rank |= o.charAt(1)==f.charAt(1);
			}
		}
		return k + (!other ? "" : !file ? f.substring(0, 1) : !rank ? f.substring(1) : f) + (cap ? "x" : "") + t;
	}

	void move(Game g, String m) {
		long now = System.currentTimeMillis();
		int s = g.C.c0_sidemoves;
		String san = san(g.C, m);
		g.left[s>0 ? 0 : 1] -= now - g.since;
		g.C.c0_become = (m.length()>4 ? m.substring(4, 5).toUpperCase() : "");
		g.C.c0_move_to(m.substring(0, 2), m.substring(2, 4));
		g.C.c0_sidemoves = -s;
		String col = (s>0 ? "b" : "w");
		boolean mate = g.C.c0_D_is_mate_to_king(col);
		g.hist.add(san + (mate ? "#" : g.C.c0_D_is_check_to_king(col) ? "+" : "") + " (" + clock(now - g.since) + ")");
		g.since = now;
		g.due = 0;
		g.show();
		if (mate) end(g, (s>0 ? g.b : g.w) + " checkmated", s>0 ? "1-0" : "0-1");
		else if (g.C.c0_D_is_stalemate_to_king(col)) end(g, "Game drawn by stalemate", "1/2-1/2");
	}

	void end(Game g, String why, String result) {
		g.tell("{" + g.head() + " " + why + "} " + result);
		if (g.player!=null) g.player.playing = null;
		for (Client c : g.watchers) c.watching = null;
		games.remove(g);
	}

	// the games move on, three games to watch are kept, each client that is not playing gets a seek
	void tick() {
		long now = System.currentTimeMillis();
		for (Game g : new ArrayList<>(games)) {
			int s = g.C.c0_sidemoves;
			if (g.time(s)<=0) end(g, (s>0 ? g.w : g.b) + " forfeits on time", s>0 ? "0-1" : "1-0");
			else if (g.player==null || s!=g.side) {
				if (g.due==0) g.due = now + (g.player==null ? 1500 + rnd.nextInt(1000) : 1000);
				if (now>=g.due) {
					String[] mv = g.C.c0_get_next_moves().split(",");
					move(g, mv[rnd.nextInt(mv.length)]);
				}
			}
		}
		for (int k=0; k<3; k++) {
			boolean runs = false;
			for (Game g : games) runs |= g.slot==k;
			if (runs) continue;
			int i = rnd.nextInt(NAMES.length), j = (i + 1 + rnd.nextInt(NAMES.length - 1)) % NAMES.length;
			Game g = new Game(NAMES[i], k==0 ? 2300 + rnd.nextInt(500) : 1200 + rnd.nextInt(1000), NAMES[j], 1200 + rnd.nextInt(1500),
				new int[] {5, 10, 15}[rnd.nextInt(3)], rnd.nextBoolean() ? "blitz" : "standard");
			g.slot = k;
			games.add(g);
		}
		if (++ticks%10==0) {
			for (Client c : clients) if (c.playing==null) c.send(seeks.get(ticks/10 % seeks.size()).line());
		}
	}

	Game find(String arg) {
		for (Game g : games) if (arg.equals("" + g.n) || arg.equalsIgnoreCase(g.w) || arg.equalsIgnoreCase(g.b)) return g;
		return null;
	}

	void command(Client c, String line) {
		String[] w = line.trim().split("\\s+", 2);
		String cmd = w[0].toLowerCase(), arg = (w.length>1 ? w[1] : "");
		Game g = c.playing;
		if (cmd.matches("[a-h][1-8][a-h][1-8][qrbn]?")) {
			if (g==null) c.send("You are not playing a game.");
			else if (g.C.c0_sidemoves!=g.side) c.send("It is not your move.");
			else if (!("," + g.C.c0_get_next_moves()).contains("," + cmd.substring(0, 4) + ",")) c.send("Illegal move (" + cmd + ").");
			else move(g, cmd);
		} else if (cmd.equals("set")) {
			String[] v = arg.split("\\s+", 2);
			// Any name and value is echoed as set and nothing changes, unlike FICS, which rejects
			// unknown variables and applies settings such as style.
			c.send(v[0] + " set to " + (v.length>1 ? v[1] : "") + ".");
		} else if (cmd.equals("games")) {
			for (Game x : games) c.send(x.list());
			c.send("  " + games.size() + " games displayed.");
		} else if (cmd.equals("observe") || cmd.equals("follow")) {
			Game x = find(arg.trim());
			if (x==null) c.send("There is no such game.");
			else {
				if (c.watching!=null) c.watching.watchers.remove(c);
				c.watching = x;
				x.watchers.add(c);
				c.send("You are now observing game " + x.n + ".");
				x.board(c);
			}
		} else if (cmd.equals("unobserve") || cmd.equals("unfollow")) {
			if (c.watching!=null) {
				c.watching.watchers.remove(c);
				c.send(cmd.equals("unfollow") ? "You will not follow any player's games." : "Removing game " + c.watching.n + " from observation list.");
			} else c.send(cmd.equals("unfollow") ? "You will not follow any player's games." : "You are not observing any games.");
			c.watching = null;
		} else if (cmd.equals("play")) {
			Seek s = null;
			for (Seek x : seeks) if (arg.trim().equals("" + x.n)) s = x;
			if (s==null || g!=null) c.send("That seek is not available.");
			else {
				seeks.set(seeks.indexOf(s), new Seek(s.kind));
				boolean white = rnd.nextBoolean();
				g = (white ? new Game(c.name, 0, s.name, s.rating, s.t, s.type()) : new Game(s.name, s.rating, c.name, 0, s.t, s.type()));
				g.player = c;
				g.side = (white ? 1 : -1);
				c.playing = g;
				games.add(g);
				c.send("Creating: " + g.w + " (" + g.wr + ") " + g.b + " (" + g.br + ") unrated " + g.type + " " + g.tc + " 0",
					"{" + g.head() + " Creating unrated " + g.type + " match.}");
				g.board(c);
			}
		} else if (cmd.equals("refresh")) {
			if (g==null) g = c.watching;
			if (g==null) c.send("You are neither playing nor observing a game.");
			else g.board(c);
		} else if (g==null && (cmd.equals("draw") || cmd.equals("resign") || cmd.equals("takeback"))) {
			c.send("You are not playing a game.");
		} else if (cmd.equals("draw")) {
			// The draw ends the game at once; on FICS, "draw" only offers one, which the opponent
			// must accept.
			end(g, "Game drawn by mutual agreement", "1/2-1/2");
		} else if (cmd.equals("resign")) {
			end(g, c.name + " resigns", g.side>0 ? "0-1" : "1-0");
		} else if (cmd.equals("takeback")) {
			int n = 1;
			try { n = Integer.parseInt(arg.trim()); } catch (NumberFormatException e) { }
			// The takeback is always granted at once; on FICS it is a request that the opponent
			// may decline.
			c.send((g.side>0 ? g.b : g.w) + " accepts the takeback request.");
			for (; n>0 && g.hist.size()>0; n--) {
				g.C.c0_take_back();
				g.hist.remove(g.hist.size()-1);
			}
			g.since = System.currentTimeMillis();
			g.due = 0;
			g.show();
		} else if (cmd.equals("say") || cmd.equals("tell")) {
			// Nothing is delivered beyond this acknowledgement; FICS passes tells and says on to
			// the other player.
			c.send("(told " + (cmd.equals("tell") ? arg.split("\\s+")[0] : g==null ? "nobody" : g.side>0 ? g.b : g.w) + ")");
		} else if (cmd.equals("exit") || cmd.equals("quit")) {
			c.send("Logging you out.");
			c.close();
			return;
		} else if (cmd.length()>0) {
			c.send(cmd + ": Command not found.");
		}
		c.send("fics%");
	}

	class Client extends Thread {
		Socket s;
		OutputStream out;
		String name;
		Game playing, watching;

		Client(Socket s) throws IOException {
			this.s = s;
			out = s.getOutputStream();
			setDaemon(true);
		}

		void send(String... lines) {
			try {
				for (String l : lines) out.write((l + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			} catch (IOException e) { }
		}

		void close() {
			try { s.close(); } catch (IOException e) { }
		}

		public void run() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
				send("Welcome to the chess-server stand-in.", "login:");
				String n = in.readLine().trim();
				if (n.toLowerCase().startsWith("guest")) {
					n = "Guest";
					for (int i=0; i<4; i++) n += (char)('A' + rnd.nextInt(26));
					send("Press return to enter the server as \"" + n + "\":");
				} else send("password:");
				// The password line is read and ignored, so any password logs in; FICS refuses a
				// wrong one for a registered name.
				in.readLine();
				name = n;
				send("**** Starting FICS session as " + name + " ****", "fics%");
				synchronized (ficsserver.this) { clients.add(this); }
				for (String l; (l = in.readLine())!=null && !s.isClosed(); ) synchronized (ficsserver.this) { command(this, l); }
			} catch (IOException | NullPointerException e) { }
			synchronized (ficsserver.this) {
				clients.remove(this);
				if (watching!=null) watching.watchers.remove(this);
				if (playing!=null) end(playing, name + " forfeits by disconnection", playing.side>0 ? "0-1" : "1-0");
			}
			close();
		}
	}
}
