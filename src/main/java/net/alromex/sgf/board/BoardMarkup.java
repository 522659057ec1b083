package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyMark;

public class BoardMarkup extends BoardBase {
	private int fieldSymbol = 0;
	private static GenericPropertyFamily fieldFamily = FamilyMark.getFamilyMark();

	/**
	 * Method getTypeCode.
	 * @return String
	 */
	public String getTypeCode() {
		// Symbol numbers map to codes: 1 MA, 2 CR, 3 TR, 4 SQ, 5 SL, 6 M. The value 0 and any
		// other number give "".
		final int sym = this.getSymbol();
			if(sym != 0) {
				if(sym == 2) {
					return "CR";
				}
				if(sym == 6) {
					return "M";
				}
				if(sym == 4) {
					return "SQ";
				}
				if(sym == 5) {
					return "SL";
				}
				if(sym == 3) {
					return "TR";
				}
				if(sym == 1) {
					return "MA";
				}
			}

		return "";
	}

    /**
     * Constructor to clone.
     */
    public BoardMarkup() {
    	super();
    }

    /**
     * Construct a symbol object by position.
     * @param pos BoardPosition
     * @param symbol int
     */
    public BoardMarkup(final BoardPosition pos, final int symbol) {
    	super();
    	// A null position leaves the packed position at its initial 0.
    	if(pos != null) {
	    	this.setPosition(pos);
    	}
    	this.setSymbol(symbol);
    }

	/**
	 * @see java.lang.Object#clone()
	 */
	public BoardMarkup clone() {
		return (BoardMarkup)super.clone();
	}

	public GenericPropertyFamily getFamily() {
		return fieldFamily;
	}

	/**
	 * Method getSymbol.
	 * @return int
	 */
	public int getSymbol() {
		return this.fieldSymbol;
	}

	/**
	 * Method setSymbol.
	 * @param symbol int
	 */
	public void setSymbol(final int symbol) {
		this.fieldSymbol = symbol;
    }

	/**
	 * @see net.alromex.sgf.BoardObject#getType()
	 */
	public String getType() {
		return "Markup";
	}

}
