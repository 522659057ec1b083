/*
 * Converts the comment properties between raw SGF values and a ValueComment, through one shared
 * instance. readProperty takes only the first raw value of an id and stores it as the comment, a
 * number, a flag or a named text; writeValue writes the named texts first, then V, DM and C.
 */
package net.alromex.sgf.property;

import java.util.LinkedHashMap;
import java.util.List;

import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.SGFReadError;

/**
 * Comment (C), node name (N), position value (V), even position (DM) and the private texts of
 * {@link ValueComment}.
 */
public class FamilyComment extends GenericPropertyFamily {
  private static final long serialVersionUID = 1L;
  private static final FamilyComment family = new FamilyComment();

  private FamilyComment() {
    super("Comment", 6, "C", "N", "V", "DM", "GWRILID", "GWRIMEX", "GWRITSU");
  }

  public static FamilyComment getFamilyComment() {
    return family;
  }

  @Override
  public FamilyValue createValue() {
    return new ValueComment();
  }

  @Override
  public void readProperty(Game g, FamilyValue val, String id, List<String> raw, List<SGFReadError> errors) {
    ValueComment vc = (ValueComment) val;
    // Only the first value counts; no values read as an empty string, so C with no value sets an
    // empty comment.
    String v = raw.isEmpty() ? "" : raw.get(0);
    if (id.equals("C"))
      vc.setComment(v);
    else if (id.equals("V")) {
      try {
        // The value is trimmed, so V[ 1.5 ] gives 1.5; text that is not a number adds a warning
        // and leaves the value as it was.
        vc.setValue(Double.valueOf(v.trim()));
      } catch (NumberFormatException e) {
        errors.add(warning(id, v));
      }
    } else if (id.equals("DM"))
      vc.setPositionFlags(vc.getPositionFlags() | ValueComment.POSITION_SEE_EQUAL);
    else
      vc.setTextValue(id, v);
  }

  @Override
  public void writeValue(Game g, FamilyValue val, LinkedHashMap<String, List<String>> out) {
    ValueComment vc = (ValueComment) val;
    for (String k : vc.getTextValues().keySet())
      out.put(k, List.of(vc.getTextValues().get(k)));
    if (vc.getValue() != null)
      out.put("V", List.of(SgfNumber.format(vc.getValue())));
    // DM's own value is ignored on reading, so it is always written back as 1.
    if ((vc.getPositionFlags() & ValueComment.POSITION_SEE_EQUAL) != 0)
      out.put("DM", List.of("1"));
    if (vc.getComment() != null)
      out.put("C", List.of(vc.getComment()));
  }
}
