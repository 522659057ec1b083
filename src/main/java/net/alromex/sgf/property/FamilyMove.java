/*
 * Converts B, W and KO to and from a ValueMove. For B or W, the first value becomes a point or a
 * pass, and it is stored as a move of color 1 for B or 2 for W. KO only sets the flag. Writing
 * puts the move under its type code and adds an empty KO entry when the flag is set.
 */
package net.alromex.sgf.property;

import java.util.LinkedHashMap;
import java.util.List;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.SGFReadError;

/**
 * Moves: B, W and KO. "tt" is read as a pass on boards up to 19x19; a pass is written as "".
 */
public class FamilyMove extends GenericPropertyFamily {
  private static final long serialVersionUID = 1L;
  private static final FamilyMove family = new FamilyMove();

  private FamilyMove() {
    super("Move", 3, "B", "W", "KO");
  }

  public static FamilyMove getFamilyMove() {
    return family;
  }

  @Override
  public FamilyValue createValue() {
    return new ValueMove();
  }

  @Override
  public void readProperty(Game g, FamilyValue val, String id, List<String> raw, List<SGFReadError> errors) {
    ValueMove vm = (ValueMove) val;
    // KO ignores its values, and no point is read for it.
    if (id.equals("KO")) {
      vm.setKo(true);
      return;
    }
    String v = raw.isEmpty() ? "" : raw.get(0).trim();
    // "tt" means a pass only when both board sides are at most 19. On larger boards it is handed
    // to readPoint as a normal point.
    BoardPosition p = v.equals("tt") && g.getXSize() <= 19 && g.getYSize() <= 19 ? BoardPosition.PASS
        : readPoint(g, id, v, errors);
    // When readPoint gives null, no move is set, and any earlier move stays.
    if (p != null)
      vm.setMove(new BoardMove(id.equals("B") ? 1 : 2, p));
  }

  @Override
  public void writeValue(Game g, FamilyValue val, LinkedHashMap<String, List<String>> out) {
    ValueMove vm = (ValueMove) val;
    BoardMove m = vm.getMove();
    // A move without a position is not written.
    if (m != null && m.getPosition() != null)
      out.put(m.getTypeCode(), List.of(m.getPosition().toSGFPos()));
    if (vm.isKo())
      out.put("KO", List.of());
  }
}
