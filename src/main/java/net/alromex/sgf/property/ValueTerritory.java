/*
 * Territory value: a board-object array that accepts only BoardTerritory objects and belongs to
 * the territory family. Adding, merging, cloning and drawing are inherited.
 */
package net.alromex.sgf.property;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.board.BoardTerritory;

/**
 * Territory points (TB, TW).
 */
public class ValueTerritory extends ValueBoardArray<BoardTerritory> {
  private static final long serialVersionUID = 1L;

  @Override
  public FamilyDef getFamily() {
    return FamilyTerritory.getFamilyTerritory();
  }

  @Override
  protected boolean accepts(BoardObject obj) {
    return obj instanceof BoardTerritory;
  }
}
