/*
 * Shared state and behaviour for objects drawn on a board: one short that packs the position in
 * its lower bits and a colour or other extra value in its top four bits, plus the FamilyValue that
 * links the object to its node. Position and colour accessors read and write this short through
 * BoardPosition's packing helpers. Selection and transform checks work on the decoded
 * BoardPosition. Subclasses supply the type code and type name used by includeThis and
 * isOneOfTypes.
 */
package net.alromex.sgf.board;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.BoardTransform;

/**
 * Common base for board objects. Position and color are kept packed
 * in a single short.
 */
public abstract class BoardBase implements BoardObject {
    private FamilyValue value;
    /**
     * Zero until setPosition or setPackedColor runs; bits 12 to 15 carry the extra value.
     */
    private short packedPosition = 0;
    
    public FamilyValue getFamilyValue() {
    	return this.value;
    }
    
    public void setFamilyValue(FamilyValue val) {
    	this.value = val;
    }
    
	/**
	 * Method clone.
	 * @return BoardBase
	 */
	public BoardBase clone() {
		try {
			BoardBase val = (BoardBase)super.clone();
			// The copy starts unattached, so getNode on it returns null until a family value is
			// set.
			val.value = null;
			return val;
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	/**
	 * Method getNode.
	 * @return Node
	 */
	public Node getNode() {
	    FamilyValue val = this.getFamilyValue();
	    if(val == null) {
	        return null;
	    }
	    return val.getNode();
	}

	/**
	 * 
	 * @return BoardPosition
	 */

	public BoardPosition getPosition() {
	    return BoardPosition.getPackedPosition(this.packedPosition);
	}

    /**
	 *
	 * @param pos BoardPosition
	 */

	public void setPosition(BoardPosition pos) {
	    // The 0xf000 mask keeps the existing top four bits, so a colour set before the position
	    // survives. For example, stored bits 0x1000 combined with a packed position of 0x0203 give
	    // 0x1203.
	    this.packedPosition = (short)(pos.getPackedPosition() | (this.packedPosition & 0xf000));
	}

	/**
	 * @see net.alromex.sgf.BoardObject#getEndPosition()
	 */
	public BoardPosition getEndPosition() {
		// Single-point objects end where they start; BoardArrow overrides both end accessors.
		return this.getPosition();
	}

	/**
	 * @see net.alromex.sgf.BoardObject#setEndPosition(BoardPosition)
	 */
	public void setEndPosition(final BoardPosition endPosition) {}

    /**
     * @see net.alromex.sgf.BoardObject#isSelectedWith(double, double, double, double)
     */
    public boolean isSelectedWith(final double x1, final double y1, final double x2, final double y2) {
    	return false;
    }

	/**
	 * @see net.alromex.sgf.BoardObject#isSelectedWith(BoardArea)
	 */
	public boolean isSelectedWith(final BoardArea area) {
		BoardPosition pos = this.getPosition();
		if(pos == null) {
			return false;
		}
		return pos.isSelectedWith(area);
	}

    /**
     * @see net.alromex.sgf.BoardObjectGen#canTransform(BoardTransform, GameConf)
     */
    public boolean canTransform(final BoardTransform trans, final GameConf conf) {
    	BoardPosition pos = this.getPosition();
    	if(pos == null) {
    		return false;
    	}
    	return pos.canTransform(trans, conf);
    }

    /**
     * @see net.alromex.sgf.BoardObjectGen#transform(BoardTransform, GameConf)
     */
    public void transform(BoardTransform trans, GameConf conf) {
    	BoardPosition pos = this.getPosition();
    	if(pos != null) {
    		this.setPosition(pos.transform(trans, conf));
    		if(this instanceof ColoredBoardItem) {
    			ColoredBoardItem col = (ColoredBoardItem)this;
    			// Coloured items also pass their colour through the transform's rotateColor, so
    			// the colour is updated together with the position.
    			col.setColor(trans.rotateColor(col.getColor()));
    		}
    	}
    }

	/**
	 * Method includeThis.
	 * @param key String
	 * @return boolean
	 */
    public boolean includeThis(final String key) {
    	// Matches the SGF-style type code such as "AB", while isOneOfTypes matches the longer type
    	// name such as "Setup".
    	return this.getTypeCode().equals(key);
    }

	/**
	 * Method isOneOfTypes.
	 * @param key String[]
	 * @return boolean
	 */
    public boolean isOneOfTypes(final String[] key) {
        // A null list matches nothing.
        if(key == null) {
        	return false;
        }
        final String t = this.getType();
        for(String aKey : key) {
        	if(t.equals(aKey)) {
        		return true;
        		}
        	}
            return false;
        }

	/**
	 * Method getPackedColor.
	 * @return int
	 */
	protected int getPackedColor() {
		return BoardPosition.getPackedExtra(this.packedPosition);
	}

	/**
	 * Method setPackedColor.
	 * @param color int
	 */
	protected void setPackedColor(final int color) {
		this.packedPosition = BoardPosition.alterPackedExtra(this.packedPosition, color);
	}
	
}
