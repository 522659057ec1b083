package net.alromex.sgf.property;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import net.alromex.sgf.BoardPosition;
import net.alromex.util.NoObfuscation;

/**
 * Position evaluation of a node.
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class NodeEvaluation implements NoObfuscation {
    /** Hash of current position. */
    private long                        hash;

    /** Komi applied to evaluation. */
    private float                       komi;

    /** Main evaluation. */
    private MoveEvaluation              evaluation;

    /** Policy evaluation. */
    private Map<BoardPosition, PolicyEvaluation> positions;
}
