package net.alromex.sgf.property;

import java.util.SortedMap;
import java.util.TreeMap;

import net.alromex.sgf.FamilyValue;

/**
 * Property value made of texts keyed by property id: short texts and, when enabled, long
 * (multi-line) texts.
 */
public abstract class ValueTextBase extends FamilyValue {
  private static final long serialVersionUID = 1L;
  private TreeMap<String, String> textValues = new TreeMap<String, String>(sorter);
  private TreeMap<String, String> longValues;

  protected ValueTextBase(boolean hasLongValues) {
    if (hasLongValues)
      longValues = new TreeMap<String, String>(sorter);
  }

  @Override
  public SortedMap<String, String> getTextValues() {
    return textValues;
  }

  @Override
  public SortedMap<String, String> getLongValues() {
    if (longValues == null)
      longValues = new TreeMap<String, String>(sorter);
    return longValues;
  }

  /** Sets a text; null removes it. */
  public void setTextValue(String id, String val) {
    if (val == null)
      textValues.remove(id);
    else
      textValues.put(id, val);
  }

  /** Sets a long text; null removes it. */
  public void setLongValue(String id, String val) {
    if (val == null)
      getLongValues().remove(id);
    else
      getLongValues().put(id, val);
  }

  @Override
  public Object clone() {
    ValueTextBase v = (ValueTextBase) super.clone();
    v.textValues = cloneMap(textValues);
    v.longValues = cloneMap(longValues);
    return v;
  }

  @Override
  public boolean isEmpty() {
    return textValues.isEmpty() && (longValues == null || longValues.isEmpty());
  }

  /** Texts missing here are taken from val. */
  @Override
  public void merge(FamilyValue val) {
    ValueTextBase t = (ValueTextBase) val;
    for (String k : t.textValues.keySet())
      textValues.putIfAbsent(k, t.textValues.get(k));
    if (t.longValues != null)
      for (String k : t.longValues.keySet())
        getLongValues().putIfAbsent(k, t.longValues.get(k));
  }
}
