package net.alromex.analysis;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.NodeEvaluation;
import net.alromex.sgf.property.ValueMark;

/**
 * Search analysis results for a board position.
 */
@Data @NoArgsConstructor @AllArgsConstructor
public class SearchAnalysis {
    /**
     * Evaluation of the position itself; only its evaluation part is merged by merge().
     */
    private NodeEvaluation root;
    
    /**
     * Analysis for legal moves.
     */
    private LinkedHashMap<BoardPosition, MoveEvaluation> moves;


    /**
     * Merge other analysis information. Should have compatible rules and komi
     * settings.
     *
     * @param other analysis to merge
     */
    public void merge(SearchAnalysis other) {
        // When this side has no root, the other root object is adopted as is. Otherwise only its
        // evaluation is merged and the rest of the other root is ignored.
        if (other.getRoot() != null) {
            if (root == null)
                root = other.getRoot();
            else if (other.getRoot().getEvaluation() != null) {
                if (root.getEvaluation() == null)
                    root.setEvaluation(other.getRoot().getEvaluation());
                else
                    root.getEvaluation().merge(other.getRoot().getEvaluation());
            }
        }
        if (other.getMoves() != null) {
            // With no moves of its own, this instance shares the other map instance rather than
            // copying it.
            if (moves == null)
                moves = other.getMoves();
            else {
                // Positions not yet present are appended after the existing ones in the other
                // map's order, so the earlier order of the map is kept.
                Set<BoardPosition> toAdd = new LinkedHashSet<>(other.getMoves().keySet());
                for (BoardPosition pos : toAdd) {
                    if (!moves.containsKey(pos))
                        moves.put(pos, other.getMoves().get(pos));
                    else
                        moves.get(pos).merge(other.getMoves().get(pos));
                }
            }
        }
    }

    /**
     * Checks if the passed value mark has analysis data, which is not valid
     * for the current board state. Invalid data is removed.
     *
     * @param mark value mark to check
     * @return false, if there was invalid data
     */
    public static boolean removeInvalidAnalysis(GroupBoard board, ValueMark mark) {
        NodeEvaluation nodeEval = mark.getNodeEval();
        if (nodeEval != null) {
            // Data must match the board hash, and komi must agree within 0.1. For example,
            // getKomi2() of 13 gives 6.5, so a stored 6.5 is kept and a stored 7.5 is dropped.
            if (!board.isCorrectHash(nodeEval.getHash()) || Math.abs(nodeEval.getKomi() - board.getKomi2() / 2.0) > 0.1d) {
                mark.setNodeEval(null);
                mark.setEvaluation(null);
                return false;
            }
        }
        return true;
    }

    public void mergeAnalysis(GameEditor editor, GroupBoard gb, ValueMark mark) {
        removeInvalidAnalysis(gb, mark);
        // Stale data has been cleared by now, so the mark's valid data forms the base and this
        // analysis is merged into it.
        SearchAnalysis existing = new SearchAnalysis(mark.getNodeEval(), mark.getEvaluation());
        existing.merge(this);
        mark.setNodeEval(existing.getRoot());
        mark.setEvaluation(existing.getMoves());
    }

}
