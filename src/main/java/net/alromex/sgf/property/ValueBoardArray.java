/*
 * Base for values holding board objects in a BoardObjectArray, where an object of the same class
 * on the same point replaces the old one. Replaced and removed objects are detached with
 * setFamilyValue(null). Clone and merge copy the array, so two values never share it. By default
 * each object is drawn as a diagram mark, and clearing does nothing.
 */
package net.alromex.sgf.property;

import java.util.Collection;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardObjectSource;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;

/**
 * Property value holding a list of board objects, at most one of each class on a point. By
 * default each object is shown as a mark of the diagram.
 */
public abstract class ValueBoardArray<T extends BoardObject> extends FamilyValue implements BoardObjectSource {
  private static final long serialVersionUID = 1L;
  private BoardObjectArray<T> objects = new BoardObjectArray<T>();

  protected ValueBoardArray() {
    // The array is told its owning value when the value is built.
    objects.setParent(this);
  }

  public BoardObjectArray<T> getObjects() {
    return objects;
  }

  /** Whether obj belongs to this value. */
  protected abstract boolean accepts(BoardObject obj);

  @Override
  public Object clone() {
    @SuppressWarnings("unchecked")
    ValueBoardArray<T> v = (ValueBoardArray<T>) super.clone();
    // super.clone shares the array reference, so without this copy the clone and the original
    // would edit one list.
    v.objects = v.cloneArray(objects);
    return v;
  }

  @Override
  public boolean isEmpty() {
    return objects.isEmpty();
  }

  /** Objects missing here (by point) are taken from val. */
  @SuppressWarnings("unchecked")
  @Override
  public void merge(FamilyValue val) {
    // val's objects are cloned before mergeAdd, so merging does not move or share val's own
    // objects.
    mergeAdd(objects, cloneArray(((ValueBoardArray<T>) val).objects));
  }

  @Override
  public void collectBoardObjects(Collection<BoardObject> col) {
    col.addAll(objects);
  }

  @SuppressWarnings("unchecked")
  @Override
  public boolean addBoardObject(BoardObject obj) {
    if (!accepts(obj))
      return false;
    for (int ct = 0; ct < objects.size(); ct++)
      if (objects.get(ct).getPosition() == obj.getPosition() && objects.get(ct).getClass() == obj.getClass()) {
        // The replaced object is detached before the new one takes its slot, and the new one is
        // linked to this value.
        objects.get(ct).setFamilyValue(null);
        objects.set(ct, (T) obj);
        obj.setFamilyValue(this);
        return true;
      }
    objects.add((T) obj);
    return true;
  }

  @Override
  public boolean removeBoardObject(BoardObject obj) {
    // Returns false and changes nothing when obj is not held here.
    if (!objects.removeObject(obj))
      return false;
    obj.setFamilyValue(null);
    return true;
  }

  @Override
  public void applyValue(Game game, Node loc, Diagram d, boolean exceptions) {
    for (T o : objects)
      d.addMark(o);
  }

  @Override
  public void clearValue(Game game, Node loc, Diagram d) {
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + objects;
  }
}
