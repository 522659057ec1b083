/*
 * Stores unknown properties as id-to-raw-values lists in insertion order. The text view joins each
 * list and sorts the ids with the shared sorter. Clone and merge copy every list, so two values
 * never share one. Applying or clearing the value leaves the diagram alone.
 */
package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;

/**
 * Properties of a node that no family knows: property id to raw values, in file order.
 */
public class ValueUnknown extends FamilyValue {
  private static final long serialVersionUID = 1L;
  private LinkedHashMap<String, List<String>> props = new LinkedHashMap<String, List<String>>();

  @Override
  public FamilyDef getFamily() {
    return FamilyUnknown.getFamilyUnknown();
  }

  public LinkedHashMap<String, List<String>> getProperties() {
    return props;
  }

  /** Each property with its values joined by ", ". */
  @Override
  public SortedMap<String, String> getTextValues() {
    TreeMap<String, String> m = new TreeMap<String, String>(sorter);
    // For example, values ["a", "b"] become "a, b". The map is rebuilt on each call, so edits to
    // it do not reach props.
    props.forEach((k, v) -> m.put(k, String.join(", ", v)));
    return m;
  }

  @Override
  public Object clone() {
    ValueUnknown v = (ValueUnknown) super.clone();
    // super.clone shares props, so a new map with copied lists is built.
    v.props = new LinkedHashMap<String, List<String>>();
    props.forEach((k, l) -> v.props.put(k, new ArrayList<String>(l)));
    return v;
  }

  @Override
  public boolean isEmpty() {
    return props.isEmpty();
  }

  @Override
  public void merge(FamilyValue val) {
    ((ValueUnknown) val).props.forEach((k, l) -> props.putIfAbsent(k, new ArrayList<String>(l)));
  }

  @Override
  public void applyValue(Game game, Node loc, Diagram diag, boolean exceptions) {
  }

  @Override
  public void clearValue(Game game, Node loc, Diagram diag) {
  }
}
