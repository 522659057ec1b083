package net.alromex.sgf.property;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.view.Diagram;

/**
 * Setup stones (AB, AW, AE) and the player to move (PL).
 */
public class ValueSetup extends ValueBoardArray<BoardSetup> {
  private static final long serialVersionUID = 1L;
  private Integer player;
  private int cachedNextColor;

  @Override
  public FamilyDef getFamily() {
    return FamilySetup.getFamilySetup();
  }

  @Override
  protected boolean accepts(BoardObject obj) {
    return obj instanceof BoardSetup && !(obj instanceof BoardMove);
  }

  /** PL: 1 black, 2 white, null when not given. */
  public Integer getPlayer() {
    return player;
  }

  public void setPlayer(Integer player) {
    this.player = player;
  }

  /** Color to play after this node (from PL, else the opposite of the last move), 0 if unknown. */
  public int getCachedNextColor() {
    checkCache();
    return cachedNextColor;
  }

  public void setCachedNextColor(int c) {
    cachedNextColor = c;
  }

  @Override
  public boolean isEmpty() {
    return player == null && super.isEmpty();
  }

  @Override
  public void swapColors() {
    if (player != null)
      player = 3 - player;
  }

  @Override
  public boolean isTransformExtra() {
    return player != null;
  }

  @Override
  public void applyValue(Game game, Node node, Diagram d, boolean exceptions) {
    for (BoardSetup s : getObjects())
      d.setupStone(s);
    if (player != null)
      d.setNextMoveColor(player);
    d.setLastSetup(node);
  }
}
