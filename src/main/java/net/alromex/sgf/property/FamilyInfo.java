/*
 * Maps game-information properties such as players, ranks, date, result, rules, handicap and komi
 * to and from a ValueInfo, one text per property id. A single shared instance is created eagerly.
 * Each read stores only the first raw value. Writing emits each stored text as a one-element list,
 * in the order of the value's sorted text map.
 */
package net.alromex.sgf.property;

import java.util.LinkedHashMap;
import java.util.List;

import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.SGFReadError;

/**
 * Game information properties, kept as texts in {@link ValueInfo}.
 */
public class FamilyInfo extends GenericPropertyFamily {
  private static final long serialVersionUID = 1L;
  /**
   * The constructor is private, so getFamilyInfo is the only way to reach this instance.
   */
  private static final FamilyInfo family = new FamilyInfo();

  private FamilyInfo() {
    super("Info", 0, "AN", "BR", "BT", "CP", "DT", "EV", "GN", "GC", "ON", "OT", "PB", "PC", "PW", "RE", "RO", "RU",
        "SO", "TM", "US", "WR", "WT", "HA", "KM");
  }

  public static FamilyInfo getFamilyInfo() {
    return family;
  }

  @Override
  public FamilyValue createValue() {
    return new ValueInfo();
  }

  @Override
  public void readProperty(Game g, FamilyValue val, String id, List<String> raw, List<SGFReadError> errors) {
    // An empty raw list is stored as "" rather than skipped, and values after the first are
    // ignored.
    String v = raw.isEmpty() ? "" : raw.get(0);
    // Only HA and KM are checked: "6.5" passes, a blank value passes silently, and "six" adds a
    // warning. The text is stored in every case.
    if ((id.equals("HA") || id.equals("KM")) && SgfNumber.parse(v) == null && !v.trim().isEmpty())
      errors.add(warning(id, v));
    ((ValueInfo) val).setTextValue(id, v);
  }

  @Override
  public void writeValue(Game g, FamilyValue val, LinkedHashMap<String, List<String>> out) {
    ValueInfo vi = (ValueInfo) val;
    for (String k : vi.getTextValues().keySet())
      out.put(k, List.of(vi.getTextValues().get(k)));
  }
}
