package net.alromex.sgf.view;

/**
 * Label sequence for the board: gives labels one after another, and converts labels within their
 * sequence.
 */
public class BoardCharSequence extends CharacterSequence {
	private int next;

	private BoardCharSequence(int type, int start) {
		super(type, start);
	}

	/**
	 * Sequence of the given type (see CharacterSequence) from its first label.
	 */
	public static BoardCharSequence characterSequenceFactory(int type) {
		return new BoardCharSequence(type, 0);
	}

	/**
	 * Sequence that starts at the label; an unknown label gives the A to Z sequence.
	 */
	public static BoardCharSequence characterSequence(String lbl) {
		int t = typeOf(lbl);
		return t < 0 ? characterSequenceFactory(0) : new BoardCharSequence(t, indexOf(t, lbl));
	}

	/**
	 * Next label to hand out, null when the sequence has run out.
	 */
	public String next() {
		return get(next++);
	}

	/**
	 * Starts handing out labels from the first one again.
	 */
	public void reset() {
		next = 0;
	}

	private static String step(String lbl, int d) {
		int t = typeOf(lbl);
		return t < 0 ? null : label(t, d == 0 ? 0 : indexOf(t, lbl) + d);
	}

	public static String characterSequenceNext(String lbl) {
		return step(lbl, 1);
	}

	public static String characterSequencePrevious(String lbl) {
		return step(lbl, -1);
	}

	public static String characterSequenceFirst(String lbl) {
		return step(lbl, 0);
	}

	/**
	 * Markup symbol that an automatic label stands for (3 triangle, 4 square, 2 circle, 1 cross),
	 * 0 for plain text.
	 */
	public static int autoText2Symbol(String lbl) {
		int i = indexOf(3, lbl);
		return i < 0 ? 0 : new int[] { 3, 4, 2, 1 }[i];
	}
}
