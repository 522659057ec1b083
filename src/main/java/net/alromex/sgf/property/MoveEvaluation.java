package net.alromex.sgf.property;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;
import net.alromex.util.NoObfuscation;

/**
 * Analysis of one move (or of the position, for the root): visits, winrate and score lead for the
 * player to move, and the expected continuation.
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class MoveEvaluation implements NoObfuscation {
    private int visits;
    private float winrate;
    private float scoreLead;
    /** Rank of the move among the analysed moves, 0 for the best. */
    private int order;
    private List<MoveSeq> sequence;

    /** One move of the expected continuation: point, color, move number and visits. */
    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class MoveSeq implements NoObfuscation {
        private BoardPosition position;
        private int color;
        private int number;
        private int visits;

        /** The move as a numbered stone. */
        public BoardMove getBoardMove() {
            return new BoardMove(color, position, number);
        }
    }

    /** Keeps whichever of this and other has more visits. */
    public void merge(MoveEvaluation other) {
        if (other != null && other.visits > visits) {
            visits = other.visits;
            winrate = other.winrate;
            scoreLead = other.scoreLead;
            order = other.order;
            sequence = other.sequence;
        }
    }
}
