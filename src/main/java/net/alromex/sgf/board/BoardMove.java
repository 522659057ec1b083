package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Node;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyMove;

/**
 * Stone on the Board
 */
public class BoardMove extends BoardSetup {
    /**
     * Stored as a short, so larger numbers wrap. For example, 40000 becomes -25536.
     */
    private short cachedNumber = 0;
    private short koInPosPacked = 0;
    private static GenericPropertyFamily family = FamilyMove.getFamilyMove();
    
    /**
     * Method getTypeCode.
     * @return String
     */
    public String getTypeCode() {
    	// Color 1 gives "B" and color 2 gives "W". Any other color, including 0, gives "".
    	int color = this.getColor();
    	
    	if(color == 1) {
    		return "B";
    	}
    	if(color == 2) {
    		return "W";
    	}
    	
    	return "";
    }

    /**
     * Default Constructor.
     */
    public BoardMove() {
    	super();
    }
    
    /**
     * Constructor to create with a color and a position.
     * @param color int
     * @param pos BoardPosition
     */
    public BoardMove(final int color, final BoardPosition pos) {
        super();
        this.setColor(color);
        this.setPosition(pos);
    }

   /**
     * Constructor to create with a color, a position and a cached value..
     * @param color int
     * @param pos BoardPosition
     * @param nro int
     */
    public BoardMove(final int color, final BoardPosition pos, final int nro) {
        super();
        this.setColor(color);
        this.setPosition(pos);
        this.cachedNumber = (short)nro;
    }
    
   /**
     * @see java.lang.Object#clone()
     */
    public BoardMove clone() {
        return (BoardMove)super.clone();
    }

    /**
     * CacheNumber check.
     */
    private void checkCache() {
        // Lets the owning node refresh the cached fields before they are read. A move with no node
        // returns its stored values unchanged.
        Node n = this.getNode();
        if(n == null) return;
    	n.checkCache();
    }
    
    /**
     * Method getCachedNumber.
     * @return int
     */
    public int getCachedNumber() {
        this.checkCache();
        return this.cachedNumber;
    }

    /**
     * Method setCachedNumber.
     * @param nro int
     */
    public void setCachedNumber(final int nro) {
        this.cachedNumber = (short)nro;
    }

	/**
	 * @see net.alromex.sgf.parser.GenericProperty#getFamily()
	 */
	public GenericPropertyFamily getFamily() {
		return family;
	}

	/**
	 * @see net.alromex.sgf.BoardObject#getType()
	 */
	public String getType() {
		return "Move";
	}


    /**
     * Method getKoInPos.
     * @return BoardPosition
     */
    public BoardPosition getKoInPos() {
        this.checkCache();
        return BoardPosition.getPackedPosition(this.koInPosPacked);
    }

    public void setKoInPos(final BoardPosition koInPos) {
        // A null ko position is stored as 0, so it reads back as whatever getPackedPosition(0)
        // returns.
        if(koInPos == null) {
            this.koInPosPacked = 0;
        }else {
            this.koInPosPacked = (short)koInPos.getPackedPosition();
        }
    }



    /**
	 * @see Object#toString()
	 */
	public String toString() {
		// Reads cachedNumber directly without checkCache, so printing never triggers a node
		// refresh.
		return "BoardMove[" + this.getTypeCode() + ',' + this.getPosition() + ',' + this.cachedNumber + ']';
	}

}
