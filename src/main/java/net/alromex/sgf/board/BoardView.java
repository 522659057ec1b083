/*
 * Board object with the fixed type code "VW" and type name "View", belonging to the figure
 * property family. Its position, selection and cloning all come from BoardBase.
 */
package net.alromex.sgf.board;

import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.FamilyFigure;

public class BoardView extends BoardBase {
    private static GenericPropertyFamily fieldFamily = FamilyFigure.getFamilyFigure();
	
	public BoardView() {
		super();
	}
	
	/**
	 * Method getTypeCode.
	 * @return String
	 */
	public String getTypeCode() {
		return "VW";
	}


	/**
	 * @see java.lang.Object#clone()
	 */
	public BoardView clone() {
		return (BoardView)super.clone();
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
        return "View";
    }

}
