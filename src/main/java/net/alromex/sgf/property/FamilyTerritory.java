/*
 * Maps TB and TW point lists to BoardTerritory objects in a ValueTerritory, with color 1 for TB
 * and 2 for TW, through the shared point-list reader. Writing hands the stored objects back to the
 * shared object writer. A single eagerly created instance is handed out.
 */
package net.alromex.sgf.property;

import java.util.LinkedHashMap;
import java.util.List;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.SGFReadError;

/**
 * Territory: TB and TW point lists.
 */
public class FamilyTerritory extends GenericPropertyFamily {
  private static final long serialVersionUID = 1L;
  private static final FamilyTerritory family = new FamilyTerritory();

  private FamilyTerritory() {
    super("Territory", 5, "TB", "TW");
  }

  public static FamilyTerritory getFamilyTerritory() {
    return family;
  }

  @Override
  public FamilyValue createValue() {
    return new ValueTerritory();
  }

  @Override
  public void readProperty(Game g, FamilyValue val, String id, List<String> raw, List<SGFReadError> errors) {
    for (BoardPosition p : readPoints(g, id, raw, errors))
      ((ValueTerritory) val).addBoardObject(new BoardTerritory(id.equals("TB") ? 1 : 2, p));
  }

  @Override
  public void writeValue(Game g, FamilyValue val, LinkedHashMap<String, List<String>> out) {
    writeObjects(((ValueTerritory) val).getObjects(), out);
  }
}
