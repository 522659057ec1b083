/*
 * Reads and writes node markup into one ValueMark: symbol marks, labels with or without text, and
 * dimmed points. LB values are split into point and label text. The other ids go through the
 * shared point-list reader, and each point becomes a label, a dimming or a symbol markup. Writing
 * groups the objects by type code and appends each point under its code in object order.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.SGFReadError;

/**
 * Marks: MA CR TR SQ SL M (symbols 1 to 6), labels LB (point:text) and L (no text), dimmed
 * points DD.
 */
public class FamilyMark extends GenericPropertyFamily {
  private static final long serialVersionUID = 1L;
  /**
   * The array index is the symbol number given to BoardMarkup, so "" fills slot 0, MA is 1 and TR
   * is 3. Reordering the array changes the stored symbols.
   */
  private static final String[] SYMBOLS = { "", "MA", "CR", "TR", "SQ", "SL", "M" };
  private static final FamilyMark family = new FamilyMark();

  private FamilyMark() {
    super("Mark", 4, "MA", "CR", "TR", "SQ", "SL", "M", "LB", "L", "DD");
  }

  public static FamilyMark getFamilyMark() {
    return family;
  }

  @Override
  public FamilyValue createValue() {
    return new ValueMark();
  }

  @Override
  public void readProperty(Game g, FamilyValue val, String id, List<String> raw, List<SGFReadError> errors) {
    ValueMark vm = (ValueMark) val;
    if (id.equals("LB")) {
      for (String v : raw) {
        // The split is at the first colon, so "dd:a:b" gives point "dd" and label "a:b". A value
        // with no colon only adds a warning.
        int c = v.indexOf(':');
        BoardPosition p = c < 0 ? null : readPoint(g, id, v.substring(0, c), errors);
        if (c < 0)
          errors.add(warning(id, v));
        else if (p != null && p.isBoard())
          vm.addBoardObject(new BoardLabel(p, v.substring(c + 1)));
      }
      return;
    }
    for (BoardPosition p : readPoints(g, id, raw, errors)) {
      // The symbol number comes from SYMBOLS. For example, "SQ" gives 4.
      BoardObject o = id.equals("L") ? new BoardLabel(p) : id.equals("DD") ? new BoardDimming(p)
          : new BoardMarkup(p, List.of(SYMBOLS).indexOf(id));
      vm.addBoardObject(o);
    }
  }

  @Override
  public void writeValue(Game g, FamilyValue val, LinkedHashMap<String, List<String>> out) {
    for (BoardObject o : ((ValueMark) val).getObjects()) {
      String pt = o.getPosition().toSGFPos();
      // A label whose text is null is written as a bare point, with no colon.
      if (o instanceof BoardLabel && ((BoardLabel) o).getLabel() != null)
        pt += ":" + ((BoardLabel) o).getLabel();
      // computeIfAbsent keeps the type codes in first-seen order, because out is a LinkedHashMap.
      out.computeIfAbsent(o.getTypeCode(), k -> new ArrayList<String>()).add(pt);
    }
  }
}
