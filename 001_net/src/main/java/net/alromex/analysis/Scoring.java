package net.alromex.analysis;

import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Getter;

import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardPosition;

/**
 * Territory estimate of a board position.
 */
public class Scoring {
    /** Territory points with their owner, 1 black or 2 white; points of neither color are left out. */
    @Getter
    private final Map<BoardPosition, Integer> territory = new LinkedHashMap<>();

    /**
     * Territory from an owner map in the board's index layout (1 black, 2 white, 0 or negative for
     * neither): each point that its owner's stones do not hold, empty or with a dead stone of the
     * other color, is the owner's territory.
     */
    public static Scoring getTerritoryEstimate(GroupBoard gb, int[] ownerMap) {
        Scoring s = new Scoring();
        for (BoardPosition pos : gb.getSizeInfo().posList) {
            int owner = ownerMap[gb.getIndex(pos.getX(), pos.getY())];
            if (owner > 0 && gb.getMoveColor(pos) != owner)
                s.territory.put(pos, owner);
        }
        return s;
    }
}
