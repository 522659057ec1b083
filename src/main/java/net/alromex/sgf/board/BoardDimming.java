package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyMark;

/**
 * Show dimming symbol on the board at a specified position
 */
public class BoardDimming extends BoardBase {
	/**
	 * Shares the mark family with labels and markup.
	 */
	private static GenericPropertyFamily fieldFamily = FamilyMark.getFamilyMark();
	
    /**
     * Constructor to clone.
     */
    public BoardDimming() {
    	super();
    }
    
	/**
	 * Constructor to create by position.
	 * @param pos BoardPosition
	 */
	public BoardDimming(final BoardPosition pos) {
		super();
		this.setPosition(pos);
	}
	
	/**
	 * @see java.lang.Object#clone()
	 */
	public BoardDimming clone() {
		return (BoardDimming)super.clone();
	}


	/**
	 * @return GenericPropertyFamily
	 */
	public GenericPropertyFamily getFamily() {
		return fieldFamily;
	}


	/**
	 * Method getTypeCode.
	 * @return String
	 */
	public String getTypeCode() {
		return "DD";
	}

	/**
	 * @see net.alromex.sgf.BoardObject#getType()
	 */
	public String getType() {
		return "Dimming";
	}


}
