/*
 * Keeps properties that no other family claims, so they can be written out again as read. It
 * stores each id's raw values in a ValueUnknown and writes them back unchanged. The family is
 * built with no property ids of its own.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.SGFReadError;

/**
 * Properties no other family knows. Their raw values are kept as read and written back
 * unchanged.
 */
public class FamilyUnknown extends GenericPropertyFamily {
  private static final long serialVersionUID = 1L;
  private static final FamilyUnknown family = new FamilyUnknown();

  private FamilyUnknown() {
    super("Unknown", 7);
  }

  public static FamilyUnknown getFamilyUnknown() {
    return family;
  }

  @Override
  public FamilyValue createValue() {
    return new ValueUnknown();
  }

  @Override
  public void readProperty(Game g, FamilyValue val, String id, List<String> raw, List<SGFReadError> errors) {
    ((ValueUnknown) val).getProperties().computeIfAbsent(id, k -> new ArrayList<String>()).addAll(raw);
  }

  @Override
  public void writeValue(Game g, FamilyValue val, LinkedHashMap<String, List<String>> out) {
    for (var e : ((ValueUnknown) val).getProperties().entrySet())
      out.putIfAbsent(e.getKey(), new ArrayList<String>(e.getValue()));
  }
}
