/*
 * Board arrow running from the inherited start position to a separate end position, with a flag
 * for drawing an arrowhead. Transforming it moves both ends, and it counts as transformable only
 * when both ends are.
 */
package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.view.BoardTransform;

public class BoardArrow extends BoardBase {
	private BoardPosition fieldEndPosition = null;
	private boolean fieldShowArrow = false;
	private final GenericPropertyFamily fieldFamily = null;

	
	public String getTypeCode() {
		return "AR";
	}

	public BoardArrow(final int x1, final int y1, final int x2, final int y2) {
		this.setPosition(BoardPosition.getPosition(x1, y1));
		// The end point is held as a BoardPosition object, not in the packed short that BoardBase
		// uses for the start.
		this.fieldEndPosition = BoardPosition.getPosition(x2, y2); 
	}

	public BoardArrow(final BoardPosition pos1, final BoardPosition pos2) {
		this.setPosition(pos1);
		this.fieldEndPosition = pos2; 
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public BoardArrow clone() {
		// Shallow copy: the end position reference is shared with the copy, and BoardBase clears
		// the family value.
		return (BoardArrow)super.clone();
	}


	public BoardPosition getEndPosition() {
		return fieldEndPosition;
	}


	public GenericPropertyFamily getFamily() {
		return fieldFamily;
	}




	public boolean getShowArrow() {
		return fieldShowArrow;
	}

    public boolean isSelectedWith(final double x1, final double y1, final double x2, final double y2) {
    	return false;
    }

	public void setEndPosition(final BoardPosition endPosition) {
		fieldEndPosition = endPosition;
	}

	public void setShowArrow(final boolean showArrow) {
		fieldShowArrow = showArrow;
	}


	/**
	 * @see net.alromex.sgf.BoardObject#getType()
	 */
	public String getType() {
		return "Arraw";
	}

	/**
	 * @see net.alromex.sgf.BoardObject#canTransform(net.alromex.sgf.view.BoardTransform, net.alromex.sgf.GameConf)
	 */
	public boolean canTransform(BoardTransform trans, GameConf conf) {
		// Both ends must map onto the board; transform itself does not recheck either end.
		return super.canTransform(trans, conf) && this.fieldEndPosition.canTransform(trans, conf);
	}

	/**
	 * @see net.alromex.sgf.BoardObject#transform(net.alromex.sgf.view.BoardTransform, net.alromex.sgf.GameConf)
	 */
	public void transform(BoardTransform trans, GameConf conf) {
		super.transform(trans, conf);
		// The end is replaced with the position that transform returns, not changed in place.
		this.fieldEndPosition = this.fieldEndPosition.transform(trans, conf);
	}
}
