package net.alromex.sgf.property;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.alromex.analysis.SearchAnalysis;
import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.PositionEvaluation;

/**
 * Marks, labels and dimmed points of a node, and the engine's move evaluations for the position.
 */
public class ValueMark extends ValueBoardArray<BoardObject> {
  private static final long serialVersionUID = 1L;
  private LinkedHashMap<BoardPosition, MoveEvaluation> evaluation;
  private NodeEvaluation nodeEval;

  @Override
  public FamilyDef getFamily() {
    return FamilyMark.getFamilyMark();
  }

  @Override
  protected boolean accepts(BoardObject obj) {
    return obj instanceof BoardMarkup || obj instanceof BoardLabel || obj instanceof BoardDimming;
  }

  /** Evaluations of the analysed moves, null when none. */
  public LinkedHashMap<BoardPosition, MoveEvaluation> getEvaluation() {
    return evaluation;
  }

  public void setEvaluation(LinkedHashMap<BoardPosition, MoveEvaluation> eval) {
    evaluation = eval;
  }

  /** Evaluation of the position itself, null when none. */
  public NodeEvaluation getNodeEval() {
    return nodeEval;
  }

  public void setNodeEval(NodeEvaluation eval) {
    nodeEval = eval;
  }

  /**
   * Checks the stored analysis against the board (position hash and komi); an analysis of another
   * position is dropped and false returned.
   */
  public boolean redoAnalysis(GroupBoard gb, int minIterations, Set<BoardPosition> permittedFirst, int extra) {
    return SearchAnalysis.removeInvalidAnalysis(gb, this);
  }

  @Override
  public Object clone() {
    ValueMark v = (ValueMark) super.clone();
    if (evaluation != null)
      v.evaluation = new LinkedHashMap<BoardPosition, MoveEvaluation>(evaluation);
    return v;
  }

  @Override
  public boolean isEmpty() {
    return evaluation == null && nodeEval == null && super.isEmpty();
  }

  @Override
  public void applyValue(Game game, Node node, Diagram d, boolean exceptions) {
    super.applyValue(game, node, d, exceptions);
    if (evaluation == null)
      return;
    Map<BoardPosition, PolicyEvaluation> pol = nodeEval != null ? nodeEval.getPositions() : null;
    for (Map.Entry<BoardPosition, MoveEvaluation> e : evaluation.entrySet()) {
      PolicyEvaluation p = pol != null ? pol.get(e.getKey()) : null;
      if (e.getKey().isBoard())
        d.setEvaluation(e.getKey(),
            new PositionEvaluation(e.getValue(), p != null ? p.getPolicy() : null, e.getValue().getScoreLead()));
    }
  }
}
