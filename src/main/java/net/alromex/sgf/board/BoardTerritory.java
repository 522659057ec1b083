package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyTerritory;

/**
 * Implements ColoredBoardItem, so BoardBase.transform also rotates its color.
 */
public class BoardTerritory extends BoardBase implements ColoredBoardItem {
	private static GenericPropertyFamily fieldFamily = FamilyTerritory.getFamilyTerritory();
	
	/**
	 * Method getTypeCode.
	 * @return String
	 */
	public String getTypeCode() {
		// Color 1 gives "TB" and color 2 gives "TW". Any other value, including 0, gives "".
		if (this.getColor() == 1) {
			return "TB";
		}
		if (this.getColor() == 2) {
			return "TW";
		}
		return "";
	}

    /**
     * Constructor to clone.
     */
    public BoardTerritory() {
    	super();
    }
    
    /**
     * Constructor to create with a color and a position .
     * @param color int
     * @param pos BoardPosition
     */
    public BoardTerritory(final int color, final BoardPosition pos) {
    	super();
        // The color is set first because setPosition keeps those packed bits.
        this.setColor(color);
        this.setPosition(pos);
    }
    
	/**
	 * @see java.lang.Object#clone()
	 */
	public BoardTerritory clone() {
		return (BoardTerritory)super.clone();
	}

    
	/**
	 * Method getColor.
	 * @return int
	 */
	public int getColor() {
	    return super.getPackedColor();
	}

	/**
	 * Method setColor.
	 * @param color int
	 */
	public void setColor(final int color) {
	    super.setPackedColor(color);
	}

	/**
	 * @see net.alromex.sgf.parser.GenericProperty#getFamily()
	 */
	public GenericPropertyFamily getFamily() {
		return fieldFamily;
	}


	/**
	 * @see net.alromex.sgf.BoardObject#getType()
	 */
	public String getType() {
		return "Territory";
	}


}
