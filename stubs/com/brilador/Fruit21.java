package com.brilador;

import java.util.Random;

// Stand-in for the Fruit 2.1 chess engine, which can't be had here: it keeps the position it is given
// ("position moves e2e4 e7e8q ...") and, on "go ...", sets bestmv to a legal move of the side to move:
// the capture of the most valuable piece, else a random legal move ("" when there is none).
public class Fruit21 {

	public String bestmv = "";
	c0_chess C = new c0_chess();
	Random rnd = new Random();

	public void do_input(String cmd) {
		if (cmd.startsWith("position")) {
			C = new c0_chess();
			int m = cmd.indexOf(" moves ");
			for (String mv : (m<0 ? "" : cmd.substring(m+7)).trim().split(" +")) {
				if (mv.length()<4) continue;
				C.c0_become_from_engine = mv.substring(4);
				C.c0_move_to(mv.substring(0, 2), mv.substring(2, 4));
				C.c0_sidemoves = -C.c0_sidemoves;
			}
		} else if (cmd.startsWith("go")) {
			String[] mv = C.c0_get_next_moves().split(",");
			bestmv = "";
			int best = 0;
			for (String m : mv) {
				if (m.length()<4) continue;
				String p = C.c0_D_what_at(m.substring(2, 4));
				int v = (p.length()==0 ? 0 : "pNBRQ".indexOf(p.charAt(1)) + 1);
				if (v>best) { best = v; bestmv = m; }
			}
			if (bestmv.length()==0 && mv[0].length()==4) bestmv = mv[rnd.nextInt(mv.length)];
			if (bestmv.length()==4 && C.c0_D_what_at(bestmv.substring(0, 2)).charAt(1)=='p' && "18".indexOf(bestmv.charAt(3))>=0) bestmv += "q";
		}
	}
}
