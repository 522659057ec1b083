/*
 * Holds one node's move and its KO flag. setMove owns the link between the value and its move: it
 * detaches the previous move and attaches the new one. clone, addBoardObject and removeBoardObject
 * all go through setMove. Emptiness depends only on the move, so a KO flag alone counts as empty.
 * Applying the value plays the move on the diagram.
 */
package net.alromex.sgf.property;

import java.util.Collection;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardObjectSource;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.view.Diagram;

/**
 * The move of a node (B or W) and its KO flag.
 */
public class ValueMove extends FamilyValue implements BoardObjectSource {
  private static final long serialVersionUID = 1L;
  private BoardMove move;
  private boolean ko;

  public ValueMove() {
  }

  public ValueMove(BoardMove m) {
    setMove(m);
  }

  public ValueMove(int color, BoardPosition pos) {
    this(new BoardMove(color, pos));
  }

  @Override
  public FamilyDef getFamily() {
    return FamilyMove.getFamilyMove();
  }

  public BoardMove getMove() {
    return move;
  }

  public void setMove(BoardMove m) {
    // The old move is detached first, so it no longer points to this value.
    if (move != null)
      move.setFamilyValue(null);
    move = m;
    if (m != null)
      m.setFamilyValue(this);
  }

  public boolean isKo() {
    return ko;
  }

  public void setKo(boolean ko) {
    this.ko = ko;
  }

  @Override
  public Object clone() {
    ValueMove v = (ValueMove) super.clone();
    // The reference is cleared before setMove, so the copy does not detach the original's move
    // from its owner.
    v.move = null;
    if (move != null)
      v.setMove(move.clone());
    return v;
  }

  @Override
  public boolean isEmpty() {
    // The KO flag is ignored here, so a value with only KO set is empty.
    return move == null;
  }

  @Override
  public void collectBoardObjects(Collection<BoardObject> col) {
    if (move != null)
      col.add(move);
  }

  @Override
  public boolean addBoardObject(BoardObject obj) {
    // Objects that are not moves are refused and leave the value unchanged.
    if (!(obj instanceof BoardMove))
      return false;
    setMove((BoardMove) obj);
    return true;
  }

  @Override
  public boolean removeBoardObject(BoardObject obj) {
    // Removal matches by identity, so an equal but different move object is not removed.
    if (obj != move)
      return false;
    setMove(null);
    return true;
  }

  @Override
  public void applyValue(Game game, Node loc, Diagram d, boolean exceptions) {
    if (move != null)
      d.playMove(move);
  }

  @Override
  public void clearValue(Game game, Node loc, Diagram d) {
  }

  @Override
  public String toString() {
    return "ValueMove(" + move + (ko ? ",KO" : "") + ")";
  }
}
