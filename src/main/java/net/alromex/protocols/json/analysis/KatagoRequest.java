package net.alromex.protocols.json.analysis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.util.NoObfuscation;

/**
 * One request line of the KataGo analysis engine. Fields are boxed, so an unset value is left out
 * of the JSON. Points are in GTP form ("D4", rows counted from the bottom) and colours are "B" and
 * "W".
 */
@Data
@Builder(toBuilder = true)
@NoArgsConstructor
@AllArgsConstructor
public class KatagoRequest implements NoObfuscation {
    private String id;
    /** "query_version" or "terminate"; null for an analysis. */
    private String action;
    private String terminateId;
    private List<List<String>> initialStones;
    private List<List<String>> moves;
    private String initialPlayer;
    private String rules;
    private Float komi;
    private Integer boardXSize;
    private Integer boardYSize;
    private Integer maxVisits;
    private Boolean includeOwnership;
    private Boolean includePolicy;
    private Boolean includePVVisits;
    private List<FutureMoves> avoidMoves;
    private List<FutureMoves> allowMoves;
    private Map<String, Object> overrideSettings;
    /** Seconds between the partial reports of a search. */
    private Float reportDuringSearchEvery;

    /** Points in GTP form. */
    public static class PositionList extends ArrayList<String> {
        private static final long serialVersionUID = 1L;
    }

    /** Moves a player may not (avoidMoves) or may only (allowMoves) play in the first untilDepth moves. */
    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class FutureMoves implements NoObfuscation {
        private String player;
        private PositionList moves;
        private int untilDepth;
    }

    public static String colorName(int color) {
        return color == 2 ? "W" : "B";
    }

    /**
     * Request to analyse the board's position with a unique id: its stones as initial stones, the
     * player to move, komi, size and rules, at most maxVisits visits.
     */
    public static KatagoRequestBuilder createSearchRequest(GroupBoard gb, int maxVisits) {
        List<List<String>> stones = new ArrayList<>();
        for (BoardPosition pos : gb.getSizeInfo().posList)
            if (gb.getMoveColor(pos) > 0)
                stones.add(List.of(colorName(gb.getMoveColor(pos)), pos.toGtpPos(gb)));
        return builder().id(UUID.randomUUID().toString()).initialStones(stones).moves(new ArrayList<>())
            .initialPlayer(colorName(gb.getNextToPlay())).komi(gb.getKomi2() / 2f)
            .boardXSize(gb.getXSize()).boardYSize(gb.getYSize())
            .rules(gb.getRuleSet().getName().toLowerCase()).maxVisits(maxVisits);
    }

    /** The board's points that are not in permitted. */
    public static PositionList createInvPositionList(GroupBoard gb, Collection<BoardPosition> permitted) {
        PositionList list = new PositionList();
        for (BoardPosition pos : gb.getSizeInfo().posList)
            if (!permitted.contains(pos))
                list.add(pos.toGtpPos(gb));
        return list;
    }
}
