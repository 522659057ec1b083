package net.alromex.analysis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

import net.alromex.engine.board.GroupBoard;
import net.alromex.protocols.json.analysis.ScoreAreas;
import net.alromex.sgf.BoardPosition;

/**
 * Territory estimate of a board position.
 */
public class Scoring {
    /** Territory points with their owner, 1 black or 2 white; points of neither color are left out. */
    @Getter
    private final Map<BoardPosition, Integer> territory = new LinkedHashMap<>();
    /** The owner map the estimate was made from. */
    private int[] ownerMap;

    /**
     * Territory from an owner map in the board's index layout (1 black, 2 white, 0 or negative for
     * neither): each point that its owner's stones do not hold, empty or with a dead stone of the
     * other color, is the owner's territory.
     */
    public static Scoring getTerritoryEstimate(GroupBoard gb, int[] ownerMap) {
        Scoring s = new Scoring();
        s.ownerMap = ownerMap;
        for (BoardPosition pos : gb.getSizeInfo().posList) {
            int owner = ownerMap[gb.getIndex(pos.getX(), pos.getY())];
            if (owner > 0 && gb.getMoveColor(pos) != owner)
                s.territory.put(pos, owner);
        }
        return s;
    }

    /** The estimate of gb from this estimate's owner map. */
    public Scoring getTerritoryEstimate(GroupBoard gb) {
        return getTerritoryEstimate(gb, ownerMap);
    }

    /** The territory as each colour's points. */
    public ScoreAreas getScoreAreas() {
        List<String> black = new ArrayList<>(), white = new ArrayList<>();
        territory.forEach((pos, c) -> (c == 1 ? black : white).add(pos.toSGFPos()));
        return new ScoreAreas(black, white);
    }
}
