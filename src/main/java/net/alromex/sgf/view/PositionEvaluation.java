package net.alromex.sgf.view;

import lombok.AllArgsConstructor;
import lombok.Data;
import net.alromex.sgf.property.MoveEvaluation;

/**
 * Analysis shown on a board point: the move evaluation, the policy value and the score for the
 * color to play.
 */
@Data
@AllArgsConstructor
public class PositionEvaluation {
	private MoveEvaluation moveEval;
	private Float policyEval;
	private Float scoreForColor;
}
