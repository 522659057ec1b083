package net.alromex.protocols.json.analysis;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.analysis.Scoring;
import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.NodeEvaluation;
import net.alromex.util.NoObfuscation;

/**
 * One response line of the KataGo analysis engine. The engine reports winrates, scores and
 * ownership for Black (reportAnalysisWinratesAs = BLACK); the evaluations made from them are for
 * the player to move. Ownership is row by row from the top left point, positive for Black.
 */
@Data
@NoArgsConstructor
public class KatagoResponse implements NoObfuscation {
    private String id;
    private boolean isDuringSearch;
    /** Answer of a version query. */
    private String version;
    private String error;
    private RootInfo rootInfo;
    private List<MoveInfo> moveInfos;
    private float[] ownership;

    @Data
    @NoArgsConstructor
    public static class RootInfo implements NoObfuscation {
        private int visits;
        private float winrate;
        private float scoreLead;
        private float scoreSelfplay;
    }

    @Data
    @NoArgsConstructor
    public static class MoveInfo implements NoObfuscation {
        private String move;
        private int visits;
        private float winrate;
        private float scoreLead;
        private int order;
        private List<String> pv;
        private List<Integer> pvVisits;
    }

    /** Point of a GTP move ("D4", "pass"); null when malformed. */
    public static BoardPosition parseGtpPos(String move, GroupBoard gb) {
        if (move.equalsIgnoreCase("pass"))
            return BoardPosition.PASS;
        char c = Character.toUpperCase(move.charAt(0));
        try {
            int x = c < 'I' ? c - 'A' : c - 'B', y = gb.getYSize() - Integer.parseInt(move.substring(1));
            return x >= 0 && x < gb.getXSize() && y >= 0 && y < gb.getYSize() ? BoardPosition.getPosition(x, y) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A winrate for Black as the player to move of gb sees it. */
    static float winrateFor(GroupBoard gb, float winrate) {
        return gb.getNextToPlay() == 2 ? 1 - winrate : winrate;
    }

    static float scoreFor(GroupBoard gb, float score) {
        return gb.getNextToPlay() == 2 ? -score : score;
    }

    /**
     * Territory estimate from the ownership: a point whose ownership is above 0.5 for a colour
     * belongs to it.
     */
    public Scoring getScoring(GroupBoard gb) {
        int[] owner = new int[(gb.getYSize() + 2) * (gb.getXSize() + 1)];
        for (int y = 0; ownership != null && y < gb.getYSize(); y++)
            for (int x = 0; x < gb.getXSize(); x++) {
                float own = ownership[x + gb.getXSize() * y];
                owner[gb.getIndex(x, y)] = own > 0.5f ? 1 : own < -0.5f ? 2 : 0;
            }
        return Scoring.getTerritoryEstimate(gb, owner);
    }

    /** Evaluation of the position for the player to move; null without root info. */
    public NodeEvaluation getRootEvaluation(GroupBoard gb) {
        if (rootInfo == null)
            return null;
        MoveEvaluation me = MoveEvaluation.builder().visits(rootInfo.visits)
            .winrate(winrateFor(gb, rootInfo.winrate)).scoreLead(scoreFor(gb, rootInfo.scoreLead)).build();
        return NodeEvaluation.builder().hash(gb.getHash()).komi(gb.getKomi2() / 2f).evaluation(me).build();
    }

    /**
     * Evaluations of the analysed moves by their order, for the player to move, each with its
     * principal variation. Moves with fewer than minVisits visits are left out, except in a manual
     * search (restricted to the moves asked for). Null without move infos.
     */
    public LinkedHashMap<BoardPosition, MoveEvaluation> getMoveEvaluations(GroupBoard gb, boolean manual, int minVisits) {
        if (moveInfos == null)
            return null;
        LinkedHashMap<BoardPosition, MoveEvaluation> res = new LinkedHashMap<>();
        List<MoveInfo> infos = new ArrayList<>(moveInfos);
        infos.sort((a, b) -> Integer.compare(a.order, b.order));
        for (MoveInfo mi : infos) {
            BoardPosition pos = parseGtpPos(mi.move, gb);
            if (pos == null || (!manual && mi.visits < minVisits))
                continue;
            List<MoveEvaluation.MoveSeq> seq = new ArrayList<>();
            int color = gb.getNextToPlay();
            for (int k = 0; mi.pv != null && k < mi.pv.size(); k++, color = 3 - color) {
                BoardPosition p = parseGtpPos(mi.pv.get(k), gb);
                if (p == null)
                    break;
                seq.add(new MoveEvaluation.MoveSeq(p, color, k + 1,
                    mi.pvVisits != null && k < mi.pvVisits.size() ? mi.pvVisits.get(k) : 0));
            }
            res.put(pos, new MoveEvaluation(mi.visits, winrateFor(gb, mi.winrate), scoreFor(gb, mi.scoreLead),
                mi.order, seq));
        }
        return res;
    }
}
