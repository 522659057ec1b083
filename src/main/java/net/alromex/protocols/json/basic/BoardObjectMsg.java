/*
 * Holds one stone as an SGF position string, a color and a number, and converts to and from
 * BoardPosition and BoardMove. Color and number are stored as null when zero and read back as
 * zero, so callers cannot tell an unset value from zero.
 */
package net.alromex.protocols.json.basic;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;
import net.alromex.util.NoObfuscation;

/**
 * Board object (stone on board)
 *
 *
 */
@NoArgsConstructor
@EqualsAndHashCode
public class BoardObjectMsg implements NoObfuscation {
    // Short field names are the serialized keys
    private String p;
    private Integer c;
    private Integer n;
    
    public BoardObjectMsg(BoardPosition pos, int color, int nro) {
        // A null pos throws a NullPointerException here.
        this.p = pos.toSGFPos();
        // Goes through the setters so that a zero color or number is stored as null.
        this.setC(color);
        this.setN(nro);
    }

    public BoardObjectMsg(BoardMove move) {
        this(move.getPosition(), move.getColor(), move.getCachedNumber());
    }

    public BoardObjectMsg(int xpos, int ypos, int color, int nro) {
        this(BoardPosition.getPosition(xpos, ypos), color, nro);
    }
    public BoardPosition getPosition() {
        // Parses the stored string again on each call instead of keeping a BoardPosition.
        return BoardPosition.getSGFPositionNew(this.p);
    }
    
    public BoardMove getBoardMove() {
        return new BoardMove(getC(), getPosition(), getN());
    }

    public int getC() {
        return c != null ? c : 0;
    }

    public void setC(int color) {
        // For example, setC(0) leaves c null, and getC() then returns 0.
        this.c = color != 0 ? color : null;
    }

    public int getN() {
        return n != null ? n : 0;
    }

    public void setN(int nro) {
        // Same zero-to-null rule as the color.
        this.n = nro != 0 ? nro : null;
    }
    
    public String toString() {
        return "BoardObject[p="+this.p+",color="+ this.c+",nro="+this.n+"]";
    }

}
