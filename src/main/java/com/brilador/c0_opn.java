package com.brilador;

// The opening book: well-known main lines, moves as in c0_moveslist
public class c0_opn {

	static final String[][] BOOK = {
		{"C60", "e2e4e7e5g1f3b8c6f1b5a7a6b5a4g8f6e1g1f8e7"},
		{"C50", "e2e4e7e5g1f3b8c6f1c4f8c5c2c3g8f6d2d3d7d6"},
		{"C42", "e2e4e7e5g1f3g8f6f3e5d7d6e5f3f6e4d2d4d6d5"},
		{"B90", "e2e4c7c5g1f3d7d6d2d4c5d4f3d4g8f6b1c3a7a6"},
		{"B33", "e2e4c7c5g1f3b8c6d2d4c5d4f3d4g8f6b1c3e7e5"},
		{"C11", "e2e4e7e6d2d4d7d5b1c3g8f6c1g5f8e7e4e5f6d7"},
		{"B18", "e2e4c7c6d2d4d7d5b1c3d5e4c3e4c8f5e4g3f5g6"},
		{"B01", "e2e4d7d5e4d5d8d5b1c3d5a5d2d4g8f6g1f3c8f5"},
		{"D53", "d2d4d7d5c2c4e7e6b1c3g8f6c1g5f8e7e2e3e8g8"},
		{"D17", "d2d4d7d5c2c4c7c6g1f3g8f6b1c3d5c4a2a4c8f5"},
		{"E97", "d2d4g8f6c2c4g7g6b1c3f8g7e2e4d7d6g1f3e8g8"},
		{"E46", "d2d4g8f6c2c4e7e6b1c3f8b4e2e3e8g8f1d3d7d5"},
		{"A29", "c2c4e7e5b1c3g8f6g1f3b8c6g2g3d7d5c4d5f6d5"},
		{"A14", "g1f3d7d5c2c4e7e6g2g3g8f6f1g2f8e7e1g1e8g8"},
	};

	// the book's next moves after those given, each as "e2e4 C60,"; "" when it has none
	public String c0_Opening(String moveslist) {
		String r = "";
		int l = moveslist.length();
		for (String[] line : BOOK) {
			if (line[1].length()>l && line[1].startsWith(moveslist)) {
				String m = line[1].substring(l, l+4);
				if (r.indexOf(m)<0) r += m + " " + line[0] + ",";
			}
		}
		return r;
	}
}
