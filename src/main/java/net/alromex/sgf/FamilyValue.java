package net.alromex.sgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import net.alromex.sgf.board.BoardBase;
import net.alromex.sgf.property.BoardObjectArray;
import net.alromex.sgf.property.TextSorter;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;

/**
 * Container for a SGF property value.
 * 
 */
public abstract class FamilyValue implements Serializable, Cloneable {
  /**
   * Warning constants are bit flags that are OR-ed into warningTypes, so each new one must be a
   * distinct power of two.
   */
  public static final int WARN_NONE = 0;
  public static final int WARN_ALTERNATION = 1;
  public static final int WARN_MOVEPOS = 2; // move occurred on occupied
                                            // position
  public static final int WARN_MARKOVERLAPP = 4;

  /**
   * Owning node. clone() clears it, so a copy stays unattached until setNode is called.
   */
  private Node node;

  // Warning feedback
  private byte warningTypes = 0; // bitmask of WARN_ALTERNATION (etc)

  /**
   * Retrieve the property family.
   * 
   * @return the family to which this value belongs
   */
  public abstract FamilyDef getFamily();

  /**
   * Applies the property value to a node. Mainly used in parsing. Not applied
   * when property value is inherited.
   * 
   * @param game
   *          game to which applied
   * @param loc
   *          location where property applied
   * @param diag
   *          diagram where property applied
   * @param exceptions
   *          whether to throw exceptions
   */
  public abstract void applyValue(Game game, Node loc, Diagram diag,
      boolean exceptions);

  /**
   * Removes the property value from the node.
   * 
   * @param game
   *          game to which applied
   * @param loc
   *          location where property applied
   * @param diag
   *          diagram where property applied
   */
  public abstract void clearValue(Game game, Node loc, Diagram diag);

  /**
   * Clear up nodes remarks but not figure information.
   */
  public boolean neutralContent() {
    return isEmpty();
  }

  /**
   * Indication of any problems in the property value. The warnings are
   * preserved across clone() calls.
   * 
   * @return bitmask of WARN_XXX constants
   */
  public int getWarningType() {
    // The owning node's cache is checked before the flags are read. A value without a node returns
    // the flags as stored.
    this.checkCache();
    return this.warningTypes;
  }

  public void setWarningType(int level) {
    // Stored in a byte, so only the low 8 bits of level are kept.
    warningTypes = (byte) level;
  }

  protected void checkCache() {
    if (this.node == null)
      return;
    this.node.checkCache();
  }

  /**
   * Add all objects to destination if not already existing in destination.
   * Note that 'destination' is modified, while 'source' is left unmodified.
   * 
   * @param destination
   *          merge of this and source
   * @param src
   *          merged with this
   */
  protected <T extends BoardObject> void mergeAdd(BoardObjectArray<T> destination, BoardObjectArray<T> src) {
    // Positions already taken in destination. Source objects on those positions are skipped, so
    // destination keeps its own object when both have one.
    HashSet<BoardPosition> existing = new HashSet<BoardPosition>();

    for (int ct = 0; ct < destination.size(); ct++)
      existing.add(destination.get(ct).getPosition());

    // The set is not updated while adding, so two source objects on the same new position are both
    // added.
    for (int ct = 0; ct < src.size(); ct++) {
      T co = src.get(ct);
      if (!existing.contains(co.getPosition()))
        destination.add(co);
    }
  }

  /**
   * Remove from destination all objects whose position is not found in mask.
   * The objects from mask are not used. Note that 'destination' is modified,
   * while 'mask' is left unmodified.
   * 
   * @param destination
   *          will be changed
   * @param mask
   *          all objects will be removed from destination which are not found in
   *          this list
   */
  protected <T extends BoardObject> void
          mergeRetain(BoardObjectArray<T> destination, BoardObjectArray<T> mask) {
    HashSet<BoardPosition> existing = new HashSet<BoardPosition>();

    for (int ct = 0; ct < mask.size(); ct++)
      existing.add(mask.get(ct).getPosition());

    // Select objects from destination that are missing from existing:

    ArrayList<BoardObject> remove = new ArrayList<BoardObject>();
    // Removals are collected first and applied in one removeAll, so destination is not changed
    // while it is being indexed.
    for (int ct = 0; ct < destination.size(); ct++) {
      BoardObject bo = destination.get(ct);
      if (!existing.contains(bo.getPosition()))
        remove.add(bo);
    }
    destination.removeAll(remove);
  }

  /**
   * Connects new array to this and severs old.
   */
  protected <T extends BoardObject>
            BoardObjectArray<T> replaceBoardObjectArray(BoardObjectArray<T> array,BoardObjectArray<T> val) {
    // Same array: returning early avoids detaching it through setParent(null).
    if (array == val)
      return array;
    // The old array is released and the new one is owned by this value. A null val leaves no array
    // attached.
    if (array != null)
      array.setParent(null);
    if (val != null)
      val.setParent(this);
    return val;
  }

  /**
   * Clone all objects within array.
   */
  protected static <BBase extends BoardBase> ArrayList<BBase>
                   cloneArray(ArrayList<BBase> val) {
    if (val == null)
      return null;
    // Deep copy: every element is cloned. A null list stays null.
    ArrayList<BBase> v = new ArrayList<BBase>(val.size());
    for (int ct = 0; ct < val.size(); ct++)
      v.add((BBase) val.get(ct).clone());
    return v;
  }

  /**
   * Clone all objects within array.
   */
  @SuppressWarnings("unchecked")
  protected <T extends BoardObject> BoardObjectArray<T>
                    cloneArray(BoardObjectArray<T> val) {
    if (val == null)
      return null;
    // The cloned array would otherwise still point at the original's owner, so it is reparented to
    // this value.
    BoardObjectArray<T> boa = (BoardObjectArray<T>) val.clone();
    boa.setParent(this);
    return boa;
  }

  protected static TreeMap<String, String>
                    cloneMap(TreeMap<String, String> val) {
    if (val == null)
      return null;
    // Keeps the source comparator so key order is unchanged. Keys and values are immutable Strings
    // and are shared.
    TreeMap<String, String> v = new TreeMap<String, String>(
        val.comparator());
    v.putAll(val);
    return v;
  }

  public static String combineSGFString(Object obj) {
    // Any non-String value, null included, becomes the empty string.
    return !(obj instanceof String) ? "" : obj.toString();
  }

  /**
   * Returns the value if it is a String, otherwise "?".
   */
  static String getSGFResultString(Object obj) {
    return !(obj instanceof String) ? "?" : (String) obj;
  }

  public Object clone() {
    try {
      FamilyValue val = (FamilyValue) super.clone();
      // The copy starts detached from any node. The warning flags are copied with the other
      // fields.
      val.node = null;
      return val;
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public boolean isEmpty() {
    return false;
  }

  /**
   * Subclasses that hold text or long values must override these. Calling the base versions fails
   * when assertions are enabled and returns null otherwise.
   */
  public SortedMap<String, String> getTextValues() { assert(false); return null; }
  public SortedMap<String, String> getLongValues() { assert(false); return null; }

  /**
   * Merges another value to this. Used with "multiple" FamilyValue's that
   * may occur more than once in a node. Or for "inherit".
   * 
   * @param val
   *          to be merged to this
   */
  public void merge(FamilyValue val) {
  }

  protected int countUnownedObjects(Collection<BoardObject> col) {
    int cnt = 0;
    Iterator<BoardObject> iter = col.iterator();
    while (iter.hasNext()) {
      BoardObject bo = iter.next();
      // Counts objects that lack a family value or a node, and logs each one.
      if (bo.getFamilyValue() == null || bo.getNode() == null) {
        SGFUtil.printLog("problem with " + bo.toString());
        SGFUtil.printLog("problem with " + bo.getFamilyValue() + " "
            + bo.getNode());
        cnt++;
      }
    }
    return cnt;
  }

  public void swapColors() {
  }

  /**
   * Only call FamilyValue.transformExtra only when isTransformExtra() returns
   * true.
   */
  public void transformExtra(Game g, BoardTransform trans) {
    // By default the only extra transform is a colour swap when the transform inverts colours.
    // swapColors does nothing here.
    if (trans.invertColor)
      this.swapColors();
  }

  /**
   * Whether FamilyValue uses extra transformExtra() not just for board color
   * swapping.
   * <p>
   * Only call transformExtra only when isTransformExtra() returns true.
   */
  public boolean isTransformExtra() {
    return false;
  }

  /**
   * Node to which the property value belongs.
   */
  public Node getNode() {
    return this.node;
  }

  public void setNode(Node val) {
    this.node = val;
  }

  /**
   * readResolve returns the shared instance, so deserialization does not create a second sorter.
   */
  static final protected TextSorter sorter = new TextSorter() {
    protected Object readResolve() {
      return sorter;
    } // serializer
  };
};
