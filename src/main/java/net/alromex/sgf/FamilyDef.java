package net.alromex.sgf;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;

import net.alromex.sgf.parser.SGFReadError;

/**
 * A family of SGF properties whose values a node keeps together in one {@link FamilyValue}. The
 * families are singletons; getOrder gives the order of the values in a node (and so the order in
 * which the diagram applies them).
 */
public abstract class FamilyDef implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String name;
  private final int order;

  protected FamilyDef(String name, int order) {
    this.name = name;
    this.order = order;
  }

  /** Name such as "Move" or "Comment". */
  public String getName() {
    return name;
  }

  public int getOrder() {
    return order;
  }

  /** A new empty value of this family. */
  public abstract FamilyValue createValue();

  /**
   * Adds property id with its raw values to val. Values that cannot be read are dropped with an
   * SGFReadWarning added to errors.
   */
  public abstract void readProperty(Game g, FamilyValue val, String id, List<String> raw, List<SGFReadError> errors);

  /** Puts the properties of val into the raw property map of a node. */
  public abstract void writeValue(Game g, FamilyValue val, LinkedHashMap<String, List<String>> out);

  @Override
  public String toString() {
    return name;
  }
}
