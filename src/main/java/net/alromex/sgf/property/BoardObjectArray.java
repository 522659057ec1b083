package net.alromex.sgf.property;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.RandomAccess;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.FamilyValue;

/**
 * Board objects of one property value. Every object added gets the owning value as its family
 * value; clone copies the objects too.
 */
public class BoardObjectArray<T extends BoardObject> extends AbstractList<T>
    implements RandomAccess, Cloneable, Serializable {
  private static final long serialVersionUID = 1L;
  private ArrayList<T> list = new ArrayList<T>();
  private FamilyValue parent;

  public FamilyValue getParent() {
    return parent;
  }

  /** Owner of the array and of its objects; null detaches them. */
  public void setParent(FamilyValue val) {
    parent = val;
    for (T o : list)
      o.setFamilyValue(val);
  }

  @Override
  public T get(int index) {
    return list.get(index);
  }

  @Override
  public int size() {
    return list.size();
  }

  @Override
  public T set(int index, T o) {
    o.setFamilyValue(parent);
    return list.set(index, o);
  }

  @Override
  public void add(int index, T o) {
    o.setFamilyValue(parent);
    list.add(index, o);
  }

  @Override
  public T remove(int index) {
    return list.remove(index);
  }

  /** Removes the object itself (not an equal one). */
  public boolean removeObject(BoardObject o) {
    for (int ct = 0; ct < list.size(); ct++)
      if (list.get(ct) == o) {
        list.remove(ct);
        return true;
      }
    return false;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object clone() {
    try {
      BoardObjectArray<T> c = (BoardObjectArray<T>) super.clone();
      c.list = new ArrayList<T>(list.size());
      for (T o : list)
        c.list.add((T) o.clone());
      c.parent = null;
      return c;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }
}
