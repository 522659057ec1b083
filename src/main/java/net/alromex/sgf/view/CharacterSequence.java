package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.HashSet;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardLabel;

/**
 * Sequence of labels of one kind: type 0 is A to Z, 1 is a to z, 2 is 1 to 999 and 3 the
 * symbols (see BoardCharSequence.autoText2Symbol).
 */
public class CharacterSequence {
	static final String SYMBOLS = "\u25b3\u25a1\u25cb\u00d7";
	private static final int[] LENGTH = { 26, 26, 999, SYMBOLS.length() };

	protected final int type;
	/** Index of the first label of this sequence. */
	protected final int start;

	protected CharacterSequence(int type, int start) {
		this.type = type;
		this.start = start;
	}

	/**
	 * Label i places after the start of this sequence, null past its end.
	 */
	public String get(int i) {
		return label(type, start + i);
	}

	static String label(int type, int inx) {
		if (inx < 0 || inx >= LENGTH[type])
			return null;
		switch (type) {
		case 0:
			return String.valueOf((char) ('A' + inx));
		case 1:
			return String.valueOf((char) ('a' + inx));
		case 2:
			return String.valueOf(inx + 1);
		default:
			return SYMBOLS.substring(inx, inx + 1);
		}
	}

	/**
	 * Type of the sequence holding the label, -1 when none does.
	 */
	static int typeOf(String lbl) {
		for (int t = 0; t < LENGTH.length; t++)
			if (indexOf(t, lbl) >= 0)
				return t;
		return -1;
	}

	static int indexOf(int type, String lbl) {
		if (lbl == null || lbl.isEmpty())
			return -1;
		if (type == 2) {
			try {
				int v = Integer.parseInt(lbl) - 1;
				return lbl.equals(label(2, v)) ? v : -1;
			} catch (NumberFormatException e) {
				return -1;
			}
		}
		for (int i = 0; i < LENGTH[type]; i++)
			if (lbl.equals(label(type, i)))
				return i;
		return -1;
	}

	/**
	 * First label from lbl on in its sequence that no label of the node uses; null when the
	 * sequence runs out or lbl is in no sequence.
	 */
	public static String nextFreeNodeLabel(Node n, String lbl) {
		int t = typeOf(lbl);
		if (n == null || t < 0)
			return null;
		ArrayList<BoardObject> obj = new ArrayList<>();
		n.getBoardObjects(n.getGame(), obj, new ArrayList<>());
		HashSet<String> used = new HashSet<>();
		for (BoardObject o : obj)
			if (o instanceof BoardLabel)
				used.add(((BoardLabel) o).getLabel());
		for (int i = indexOf(t, lbl); label(t, i) != null; i++)
			if (!used.contains(label(t, i)))
				return label(t, i);
		return null;
	}
}
