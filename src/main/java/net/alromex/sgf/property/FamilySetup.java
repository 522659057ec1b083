/*
 * Reads and writes setup stones and the player to move in a ValueSetup. AB, AW and AE point lists
 * become BoardSetup objects with color 1, 2 or 0. PL accepts B/W or 1/2 in any case, and any other
 * value gives a warning. Writing hands the objects to the shared object writer and adds PL as "B"
 * or "W" when a player is set.
 */
package net.alromex.sgf.property;

import java.util.LinkedHashMap;
import java.util.List;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.SGFReadError;

/**
 * Setup: AB, AW, AE (point lists, compressed rectangles allowed) and PL.
 */
public class FamilySetup extends GenericPropertyFamily {
  private static final long serialVersionUID = 1L;
  private static final FamilySetup family = new FamilySetup();

  private FamilySetup() {
    super("Setup", 2, "AB", "AW", "AE", "PL");
  }

  public static FamilySetup getFamilySetup() {
    return family;
  }

  @Override
  public FamilyValue createValue() {
    return new ValueSetup();
  }

  @Override
  public void readProperty(Game g, FamilyValue val, String id, List<String> raw, List<SGFReadError> errors) {
    ValueSetup vs = (ValueSetup) val;
    if (id.equals("PL")) {
      // Trimming and upper-casing let " w " count as white.
      String v = raw.isEmpty() ? "" : raw.get(0).trim().toUpperCase();
      if (v.equals("B") || v.equals("1"))
        vs.setPlayer(1);
      else if (v.equals("W") || v.equals("2"))
        vs.setPlayer(2);
      else
        errors.add(warning(id, v));
      return;
    }
    // AE gets color 0, so its points are set up as empty.
    int color = id.equals("AB") ? 1 : id.equals("AW") ? 2 : 0;
    for (BoardPosition p : readPoints(g, id, raw, errors))
      vs.addBoardObject(new BoardSetup(color, p));
  }

  @Override
  public void writeValue(Game g, FamilyValue val, LinkedHashMap<String, List<String>> out) {
    ValueSetup vs = (ValueSetup) val;
    writeObjects(vs.getObjects(), out);
    if (vs.getPlayer() != null)
      out.put("PL", List.of(vs.getPlayer() == 1 ? "B" : "W"));
  }
}
