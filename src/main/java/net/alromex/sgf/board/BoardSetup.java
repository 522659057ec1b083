package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilySetup;

/**
 * Setup element on the baord
 */
public class BoardSetup extends BoardBase implements ColoredBoardItem {
	private static GenericPropertyFamily fieldFamily = FamilySetup.getFamilySetup();
	
    /**
     * Method getTypeCode.
     * @return String
     */
    public String getTypeCode() {
    	// Color 0 gives "AE", 1 gives "AB" and 2 gives "AW". Any other value gives "".
    	final int color = getColor();
    	if(color == 1) {
    		return "AB";
    	}
    	if(color == 2) {
    		return "AW";
    	}
    	if(color == 0) {
    		return "AE";
    	}
    	
    	return "";
    }
    /**
     * Default Constructor.
     */
    public BoardSetup() {
        super();
    }
    
    /**
     * Constructor to create with a color and a position .
     * @param color int
     * @param pos BoardPosition
     */
    public BoardSetup(final int color, final BoardPosition pos) {
        super();
        // The color is set first. setPosition keeps the 0xf000 bits, so the color is not lost.
        this.setColor(color);
        this.setPosition(pos);
    }


   /**
     * @see java.lang.Object#clone()
     */
    public BoardSetup clone() {
        return (BoardSetup)super.clone();
    }

    
    /**
     * Method getCachedNumber.
     * @return int
     */
    public int getCachedNumber() {
        // Setup items have no move number. BoardMove overrides this with its cached value.
        return 0;
    }

    /**
     * Method getColor.
     * @return int
     */
    public int getColor() {
        // The color is held in the base class's packed short.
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
		return "Setup";
	}

}
