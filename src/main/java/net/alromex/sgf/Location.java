package net.alromex.sgf;

import java.io.Serializable;

/**
 * A place in the game tree: a {@link Node} (whose children are the variations branching after
 * it) or a {@link Variation} (whose children are its nodes).
 */
public abstract class Location implements Serializable {
  private static final long serialVersionUID = 1L;

  public abstract Location getParent();

  public abstract int getChildCount();

  public abstract Location getChildAt(int index);

  /** Index of a child, -1 when it is not a child. */
  public abstract int getIndex(Location child);

  /** The game holding this location; null when detached. */
  public abstract Game getGame();

  abstract void insertChild(int index, Location child);

  abstract void removeChild(Location child);

  /** Previous sibling in the parent, or null. */
  public Location getPrevious() {
    Location p = getParent();
    if (p == null)
      return null;
    int inx = p.getIndex(this);
    return inx > 0 ? p.getChildAt(inx - 1) : null;
  }

  /** Next sibling in the parent, or null. */
  public Location getNext() {
    Location p = getParent();
    if (p == null)
      return null;
    int inx = p.getIndex(this);
    return inx >= 0 && inx + 1 < p.getChildCount() ? p.getChildAt(inx + 1) : null;
  }

  /** Whether loc is this or below this. */
  public boolean isAncestorOf(Location loc) {
    for (; loc != null; loc = loc.getParent())
      if (loc == this)
        return true;
    return false;
  }
}
