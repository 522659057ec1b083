package net.alromex.sgf.view;

import net.alromex.sgf.BoardObject;

/**
 * Diagram exception: moves that the diagram cannot show on their own point, such as a move played
 * where a stone is shown ("7 at 3") or a pass. All targets share one point.
 */
public class BoardException {
	/** Move played on a point where the diagram shows a stone. */
	public static final int TYPE_AT = 1;
	/** Pass in the numbered range. */
	public static final int TYPE_PASS = 2;

	private final int type;
	private BoardObject[] targets;
	private String[] userText;

	public BoardException(int type, BoardObject target) {
		this.type = type;
		targets = new BoardObject[] { target };
	}

	public int getType() {
		return type;
	}

	public BoardObject[] getTargets() {
		return targets;
	}

	/**
	 * Adds one more move on the same point.
	 */
	public void addTarget(BoardObject o) {
		BoardObject[] t = new BoardObject[targets.length + 1];
		System.arraycopy(targets, 0, t, 0, targets.length);
		t[targets.length] = o;
		targets = t;
	}

	/**
	 * Custom texts of the message, null for the standard one.
	 */
	public String[] getUserText() {
		return userText;
	}

	public void setUserText(String[] userText) {
		this.userText = userText;
	}
}
