package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.FamilyValue;

/**
 * Board objects of one property value. Every object added gets the owning value as its family
 * value; clone copies the objects too.
 */
public class BoardObjectArray<T extends BoardObject> extends ArrayList<T> {
  private static final long serialVersionUID = 1L;
  private FamilyValue parent;

  public BoardObjectArray() {
  }

  public BoardObjectArray(Collection<? extends T> col) {
    addAll(col);
  }

  public FamilyValue getParent() {
    return parent;
  }

  /** Owner of the array and of its objects; null detaches them. */
  public void setParent(FamilyValue val) {
    parent = val;
    for (T o : this)
      o.setFamilyValue(val);
  }

  @Override
  public boolean add(T o) {
    o.setFamilyValue(parent);
    return super.add(o);
  }

  @Override
  public void add(int index, T o) {
    o.setFamilyValue(parent);
    super.add(index, o);
  }

  @Override
  public boolean addAll(Collection<? extends T> col) {
    for (T o : col)
      add(o);
    return !col.isEmpty();
  }

  /** Removes the object itself (not an equal one). */
  public boolean removeObject(BoardObject o) {
    for (int ct = 0; ct < size(); ct++)
      if (get(ct) == o) {
        remove(ct);
        return true;
      }
    return false;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object clone() {
    BoardObjectArray<T> c = (BoardObjectArray<T>) super.clone();
    for (int ct = 0; ct < c.size(); ct++)
      c.set(ct, (T) c.get(ct).clone());
    c.parent = null;
    return c;
  }
}
