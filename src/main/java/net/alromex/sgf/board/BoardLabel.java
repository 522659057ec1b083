package net.alromex.sgf.board;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyMark;

/**
 * Label on the board
 */
public class BoardLabel extends BoardBase {
	private String fieldLabel = null;
	private static GenericPropertyFamily fieldFamily = FamilyMark.getFamilyMark();
	
    /**
     * Constructor to clone.
     */
    public BoardLabel() {
    	super();
    }
    
	/**
	 * Constructor to create by position.
	 * @param pos BoardPosition
	 */
	public BoardLabel(final BoardPosition pos) {
		super();
		this.setPosition(pos);
	}
	
	/**
	 * Constructor to create by position and with label.
	 * @param pos BoardPosition
	 */
	public BoardLabel(final BoardPosition pos, final String lbl) {
	    this(pos);
	    this.setLabel(lbl);
	}

	/**
	 * @see java.lang.Object#clone()
	 */
	public BoardLabel clone() {
		// The clone shares the label String.
		return (BoardLabel)super.clone();
	}
	

	public boolean equals(Object o) {
	    if(o == this) {
	        return true;
	    }
	    if(!(o instanceof BoardLabel)) {
	        return false;
	    }
	    BoardLabel other = (BoardLabel)o;
	    // Positions are compared by reference and labels by value. Two null labels are equal.
	    return other.getPosition() == this.getPosition() 
	    && (other.fieldLabel == this.fieldLabel || (this.fieldLabel != null 
	            && other.fieldLabel != null && other.fieldLabel.equals(this.fieldLabel)));
	}

	public int hashCode() {
	    // Uses the same fields as equals. A null label adds nothing to the hash.
	    int h = 57;
	    h += this.getPosition().hashCode();
	    if(this.fieldLabel != null) {
	        h += this.fieldLabel.hashCode();
	    }
	    return h;
	}

	public GenericPropertyFamily getFamily() {
		return fieldFamily;
	}

	/**
	 * Method getLabel.
	 * @return String
	 */
	public String getLabel() {
		return this.fieldLabel;
	}

	/**
	 * Method getTypeCode.
	 * @return String
	 */
	public String getTypeCode() {
		// The type code depends on whether text is present: "LB" with text, "L" without.
		if(this.getLabel() != null) {
			return "LB";
		}
		return "L";
	}

	/**
	 * Method setLabel.
	 * @param label String
	 */
	public void setLabel(final String label) {
		this.fieldLabel = label;
	}

	/**
	 * @see net.alromex.sgf.BoardObject#getType()
	 */
	public String getType() {
		return "Label";
	}


}
