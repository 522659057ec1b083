package net.alromex.sgf;

import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.view.BoardTransform;

/**
 * The base class for editing the {@link Game} documents. This class provides
 * several collection based methods for every kind of document modification:
 * InfoObject change, BoardObject change, node change, tree change, and game
 * change.
 */
public abstract class GameEditor {
  protected int state = 0;

  /**
   * The edited game.
   */
  public abstract Game getGame();

  /**
   * Start a new editing unit.
   */
  public abstract void startEdit();

  /**
   * Continue the prior editing unit.
   */
  public abstract void continueLastEdit();

  public abstract void verifyEditingOngoing();

  public abstract void commit();

  /**
   * Starts a new editing unit.
   */
  protected GameEditor() {
    // Calls the abstract startEdit before the subclass constructor runs. Overrides must not depend
    // on subclass field initializers.
    this.startEdit();
  }

  /**
   * Either continues the prior editing unit or starts a new one.
   * 
   * @param continueLastEdit
   *          whether to continue the prior editing unit
   */
  protected GameEditor(boolean continueLastEdit) {
    // Same rule as the default constructor: continueLastEdit and startEdit run before subclass
    // fields are set.
    if (continueLastEdit)
      this.continueLastEdit();
    else
      this.startEdit();
  }

  public abstract void editPropertyEditStart(Node node);

  public abstract void editProperty(Node node, GenericPropertyFamily family, FamilyValue value);

  public abstract void editProperty(Node node, FamilyValue value);

  /**
   * Change an existing property.
   * 
   * @param node
   * @param value the already cloned object
   */
  public abstract Location editPropertyChange(Node node, FamilyValue value);

  public abstract ValueFigure editCreateFigure(Node node);

  public abstract ValueSetup editCreateSetup(Node node);

  public abstract ValueMark editCreateMark(Node node);

  public abstract ValueTerritory editCreateTerritory(Node node);

  public abstract Location editClearContent(Node node);

  public abstract Location editDeleteProperty(Node node, GenericPropertyFamily pf);

  public abstract Location editModifyProperty(Node node, FamilyValue value);

  /**
   * Add objects to a node.
   * 
   * @param node
   * @param objs
   *          non null list of objects to add to the node
   * @param purge
   *          purge flag
   */
  public abstract Location editAddBoardObject(Node node,
      Collection<? extends BoardObject> objs, boolean purge);

  public Location editAddBoardObject(Node node,
      Collection<? extends BoardObject> objs) {
    // Defaults to purging.
    return this.editAddBoardObject(node, objs, true);
  }

  /**
   * Delete objects from their nodes.
   * 
   * @param bos
   *          objects to delete
   */
  public abstract Map<Node, Location> editDeleteBoardObject(Collection<? extends BoardObject> bos);

  public abstract void editMoveBoardObject(Collection<? extends BoardObject> objs, BoardTransform trans);

  public abstract void editMoveGame(BoardTransform trans);

  public abstract Node editAddVariation(Node location, Location destination, boolean lastNode);

  public abstract Node editAddNode(Node location, Node node, boolean after);

  public abstract Location editDeleteNode(Node location);

  public Node editAddNode(Node location, Node node) {
    return this.editAddNode(location, node, true);
  }

  public Node editAddNodeBefore(Node location, Node node) {
    return this.editAddNode(location, node, false);
  }

  public Node editAddMove(Node location, ValueMove move) {
    // The move is wrapped in a new node and inserted after location.
    return this.editAddNode(location, new Node(move));
  }

  /**
   * Move section of location.
   * 
   * @return new nodes where old selection was
   */
  public abstract Location[] editMoveTree(Location source, int sourceFrom,
      int sourceTo, Location dest, int destInx, boolean copyOnly);

  public abstract Location[] editMainVariation(Node location, int from, int to);

  public abstract Location[] editMoveToGame(Node location);

  public abstract Location editDeleteTree(Location location, int from, int to);

  /**
   * Paste SGF to location.
   * 
   * @return location after last inserted value
   */
  public abstract Location editPasteSGF(Variation location, int insertIndex, Reader sgf, boolean keepFormat);

  public Location editDeleteLocation(Location location) {
    // The root node and the root cannot be deleted, and null is returned for them.
    if (location == getGame().getRootNode() || location == getGame().getRoot())
      return null;// cannot remove game
    Location parent = location.getParent();
    // Deletes the one-element range [inx, inx + 1) from the parent.
    int inx = parent.getIndex(location);
    return this.editDeleteTree(parent, inx, inx + 1);
  }

  public Location editPasteSGF(Node location, Reader sgf) {
    Variation parent = location.getParentVariation();
    // Pasted right after the node in its own variation, keeping the original format.
    int destInx = parent.getIndex(location) + 1;
    return this.editPasteSGF(parent, destInx, sgf, true);
  }

  /**
   * Change the order of variations.
   * 
   * @param from
   *          first index to start exchanging
   */
  public Location[] editReorderContinuation(Node parent, int from, int to) {
    // Convert indexes to child numbering:
    Location[] newLoc;
    // Index 0 is the main line and other continuations are numbered from 1, so child indexes are
    // one less. When both are nonzero, child from-1 is moved to to-1 with copyOnly set. When to is
    // 0, child from-1 becomes the main line. When from is 0, the main line goes to to-1.
    if (to != 0 && from != 0)
      newLoc = this.editMoveTree(parent, from - 1, from, parent, to - 1, true);
    else if (to == 0)
      newLoc = this.editMainVariation(parent, 0, from - 1);
    else
      newLoc = this.editMainVariation(parent, to - 1, 0);

    return newLoc;
  }

  /**
   * Edit every node of the game.
   */
  public void editAllNodes(NodeEditor ne) {
    Game g = getGame();
    // Visits locations in reading order. Only Node instances are passed on, and variations are
    // skipped.
    Iterator<Location> iter = g.getReadingOrderIterator();
    while (iter.hasNext()) {
      Location loc = iter.next();
      if (!(loc instanceof Node))
        continue;
      ne.changeNode(this, (Node) loc);
    }
  }

  /**
   * Callback for editAllNodes, called once per node with the editor to use for changes.
   */
  public interface NodeEditor {
    /**
     * Change a node.
     * 
     * @param ge
     *          editor for changing node values
     * @param node
     *          node to edit
     */
    public void changeNode(GameEditor ge, Node node);
  }
}
