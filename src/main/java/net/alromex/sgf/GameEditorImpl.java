package net.alromex.sgf;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;
import net.alromex.sgf.property.ValueUnknown;
import net.alromex.sgf.view.BoardTransform;

/**
 * The editor of a game. Every change is made through add, delete and change records, so that the
 * undo step stored at commit can replay it both ways.
 */
class GameEditorImpl extends GameEditor {
  private Game game;
  private Location location;
  // set by startEdit from the super constructor, so these have no initializers
  private List<UndoRecord> records;
  private boolean continueLast;
  private Node editStartNode;

  GameEditorImpl(Game g, Location loc) {
    game = g;
    location = loc;
  }

  @Override
  public Game getGame() {
    return game;
  }

  @Override
  public void startEdit() {
    records = new ArrayList<UndoRecord>();
    continueLast = false;
    editStartNode = null;
  }

  @Override
  public void continueLastEdit() {
    startEdit();
    continueLast = true;
  }

  @Override
  public void verifyEditingOngoing() {
    if (records == null)
      throw new IllegalStateException("No edit started");
  }

  /** Ends the editing unit: stores it as one undo step and sends the change events. */
  @Override
  public void commit() {
    if (!records.isEmpty())
      game.addUndo(records, location, continueLast);
    game.endChange();
    startEdit();
  }

  // ---- record helpers

  private void change(Node n) {
    records.add(new UndoRecord(game, UndoRecord.OPERATION_CHANGE_PROPERTY, n, null));
    game.markChanged(n);
  }

  private void add(Location parent, Location child, int pos) {
    game.performAddLocation(parent, new Location[] { child }, new int[] { pos });
    records.add(new UndoRecord(game, UndoRecord.OPERATION_ADD_NODE, child, replacement(child)));
  }

  private void delete(Location child) {
    Location parent = child.getParent();
    Location rep = replacement(child);
    records.add(new UndoRecord(game, UndoRecord.OPERATION_DELETE_NODE, child, rep));
    game.performDeleteLocation(parent, new Location[] { child }, new int[] { parent.getIndex(child) }, rep);
  }

  /** Where to go when l is removed: the previous node, the node branched from, or the parent node. */
  private static Location replacement(Location l) {
    if (!(l instanceof Node))
      return l.getParent();
    Location p = l.getPrevious();
    if (p != null)
      return p;
    Node gp = ((Node) l).getGrandParentNode();
    return gp != null ? gp : l.getNext();
  }

  // ---- property values

  @Override
  public void editPropertyEditStart(Node node) {
    change(node);
    editStartNode = node;
  }

  @Override
  public void editProperty(Node node, GenericPropertyFamily family, FamilyValue value) {
    if (node != editStartNode)
      change(node);
    if (value == null)
      node.removeFamilyValue(family);
    else
      node.setFamilyValue(value);
  }

  @Override
  public void editProperty(Node node, FamilyValue value) {
    editProperty(node, (GenericPropertyFamily) value.getFamily(), value);
  }

  @Override
  public Location editPropertyChange(Node node, FamilyValue value) {
    editProperty(node, value);
    editStartNode = null;
    return node;
  }

  @Override
  public Location editModifyProperty(Node node, FamilyValue value) {
    return editPropertyChange(node, value);
  }

  private FamilyValue create(Node node, FamilyDef f) {
    change(node);
    FamilyValue v = node.getFamilyValue(f);
    if (v == null) {
      v = f.createValue();
      node.setFamilyValue(v);
    }
    return v;
  }

  @Override
  public ValueFigure editCreateFigure(Node node) {
    ValueFigure vf = (ValueFigure) create(node, FamilyFigure.getFamilyFigure());
    if (!vf.isStartFigure())
      vf.setStartFigure(true);
    return vf;
  }

  @Override
  public ValueSetup editCreateSetup(Node node) {
    return (ValueSetup) create(node, FamilySetup.getFamilySetup());
  }

  @Override
  public ValueMark editCreateMark(Node node) {
    return (ValueMark) create(node, FamilyMark.getFamilyMark());
  }

  @Override
  public ValueTerritory editCreateTerritory(Node node) {
    return (ValueTerritory) create(node, FamilyTerritory.getFamilyTerritory());
  }

  /** Removes every value of the node but its figure. */
  @Override
  public Location editClearContent(Node node) {
    change(node);
    for (FamilyValue v : new ArrayList<FamilyValue>(node.getFamilyValues()))
      if (!(v instanceof ValueFigure))
        node.removeFamilyValue(v.getFamily());
    return node;
  }

  @Override
  public Location editDeleteProperty(Node node, GenericPropertyFamily pf) {
    change(node);
    node.removeFamilyValue(pf);
    return node;
  }

  // ---- board objects

  /** With purge, objects of the same family on the same point are removed first. */
  @Override
  public Location editAddBoardObject(Node node, Collection<? extends BoardObject> objs, boolean purge) {
    change(node);
    for (BoardObject o : objs) {
      GenericPropertyFamily f = o.getFamily();
      FamilyValue v = f != null ? node.getFamilyValue(f) : null;
      if (f != null && v == null) {
        v = f.createValue();
        node.setFamilyValue(v);
      }
      if (!(v instanceof BoardObjectSource))
        continue;
      BoardObjectSource src = (BoardObjectSource) v;
      if (purge) {
        List<BoardObject> old = new ArrayList<BoardObject>();
        src.collectBoardObjects(old);
        for (BoardObject b : old)
          if (b.getPosition() == o.getPosition())
            src.removeBoardObject(b);
      }
      src.addBoardObject(o);
    }
    return node;
  }

  @Override
  public Map<Node, Location> editDeleteBoardObject(Collection<? extends BoardObject> bos) {
    Map<Node, Location> res = new LinkedHashMap<Node, Location>();
    for (BoardObject o : bos) {
      Node n = o.getNode();
      FamilyValue v = o.getFamilyValue();
      if (n == null || !(v instanceof BoardObjectSource))
        continue;
      if (!res.containsKey(n)) {
        change(n);
        res.put(n, n);
      }
      ((BoardObjectSource) v).removeBoardObject(o);
      if (v.isEmpty())
        n.removeFamilyValue(v.getFamily());
    }
    return res;
  }

  @Override
  public void editMoveBoardObject(Collection<? extends BoardObject> objs, BoardTransform trans) {
    List<Node> done = new ArrayList<Node>();
    for (BoardObject o : objs) {
      Node n = o.getNode();
      if (n != null && !done.contains(n)) {
        change(n);
        done.add(n);
      }
    }
    for (BoardObject o : objs)
      if (o.canTransform(trans, game))
        o.transform(trans, game);
  }

  /** Transforms every board object of the game; objects that would leave the board stay. */
  @Override
  public void editMoveGame(BoardTransform trans) {
    for (java.util.Iterator<Location> it = game.getReadingOrderIterator(); it.hasNext();) {
      Location l = it.next();
      if (!(l instanceof Node))
        continue;
      Node n = (Node) l;
      change(n);
      List<BoardObject> objs = new ArrayList<BoardObject>();
      n.getBoardObjects(game, objs, objs);
      for (BoardObject o : objs)
        if (o.canTransform(trans, game))
          o.transform(trans, game);
      for (FamilyValue v : n.getFamilyValues())
        if (v.isTransformExtra())
          v.transformExtra(game, trans);
    }
  }

  // ---- nodes and variations

  /**
   * Adds a new empty node after location: appended when location ends its variation, otherwise
   * as a new variation of location, after destination when that is one of its variations, else
   * last (lastNode) or first.
   */
  @Override
  public Node editAddVariation(Node location, Location destination, boolean lastNode) {
    Node n = new Node();
    Variation v = location.getParentVariation();
    if (v.getLastNode() == location && location.getChildCount() == 0) {
      add(v, n, v.getChildCount());
      return n;
    }
    int inx = location.getIndex(destination);
    Variation nv = new Variation();
    nv.addNode(n);
    add(location, nv, inx >= 0 ? inx + 1 : lastNode ? location.getChildCount() : 0);
    return n;
  }

  /**
   * Adds node before location, or after it: appended when location ends its variation, otherwise
   * as a new last variation of location.
   */
  @Override
  public Node editAddNode(Node location, Node node, boolean after) {
    Variation v = location.getParentVariation();
    int inx = v.getIndex(location);
    if (!after)
      add(v, node, inx);
    else if (inx + 1 == v.getChildCount())
      add(v, node, inx + 1);
    else {
      Variation nv = new Variation();
      nv.addNode(node);
      add(location, nv, location.getChildCount());
    }
    return node;
  }

  /**
   * Deletes one node. Its variations (alternatives to its successor) stay as alternatives to
   * that successor. The root node cannot be deleted.
   */
  @Override
  public Location editDeleteNode(Node n) {
    if (n == game.getRootNode())
      return null;
    Variation v = n.getParentVariation();
    Location rep = replacement(n);
    List<Variation> kids = new ArrayList<Variation>();
    for (int ct = 0; ct < n.getChildCount(); ct++)
      kids.add(n.getChildAt(ct));
    for (int ct = kids.size() - 1; ct >= 0; ct--)
      delete(kids.get(ct));
    Node prev = (Node) n.getPrevious();
    if (prev != null) {
      delete(n);
      for (Variation c : kids)
        add(prev, c, prev.getChildCount());
      return rep;
    }
    Node gp = n.getGrandParentNode();
    int vi = gp.getIndex(v);
    if (v.getChildCount() == 1)
      delete(v);
    else {
      delete(n);
      vi++;
    }
    for (int ct = 0; ct < kids.size(); ct++)
      add(gp, kids.get(ct), vi + ct);
    return rep;
  }

  /** Deletes children from..to-1 of location (nodes with their variations, or variations). */
  @Override
  public Location editDeleteTree(Location loc, int from, int to) {
    if (loc == game.getRoot())
      from = Math.max(from, 1);
    else if (loc instanceof Variation && from == 0 && to >= loc.getChildCount()) {
      Location rep = replacement(loc);
      delete(loc);
      return rep;
    }
    if (from >= to)
      return null;
    Location rep = replacement(loc.getChildAt(from));
    for (int ct = to - 1; ct >= from; ct--)
      delete(loc.getChildAt(ct));
    return rep;
  }

  /**
   * Moves children sourceFrom..sourceTo-1 of source so that the first is child destInx of dest
   * after the move (copyOnly is not used).
   */
  @Override
  public Location[] editMoveTree(Location source, int sourceFrom, int sourceTo, Location dest, int destInx,
      boolean copyOnly) {
    if (source.getClass() != dest.getClass() || sourceFrom >= sourceTo || source == game.getRoot() && sourceFrom == 0)
      return null;
    List<Location> moved = new ArrayList<Location>();
    for (int ct = sourceFrom; ct < sourceTo; ct++)
      moved.add(source.getChildAt(ct));
    for (Location l : moved)
      if (l.isAncestorOf(dest))
        return null;
    for (int ct = moved.size() - 1; ct >= 0; ct--)
      delete(moved.get(ct));
    destInx = Math.min(destInx, dest.getChildCount());
    for (int ct = 0; ct < moved.size(); ct++)
      add(dest, moved.get(ct), destInx + ct);
    if (source instanceof Variation && source.getChildCount() == 0 && source.getParent() != null)
      delete(source);
    return new Location[] { moved.get(0), moved.get(moved.size() - 1) };
  }

  /**
   * Makes variation to of location the main continuation; the old continuation becomes the
   * variation at index from.
   */
  @Override
  public Location[] editMainVariation(Node location, int from, int to) {
    if (to < 0 || to >= location.getChildCount())
      return null;
    Variation v = location.getParentVariation();
    int i = v.getIndex(location);
    Variation c = location.getChildAt(to);
    List<Node> rest = new ArrayList<Node>(v.getNodes().subList(i + 1, v.getChildCount()));
    List<Node> cn = new ArrayList<Node>(c.getNodes());
    delete(c);
    for (int k = rest.size() - 1; k >= 0; k--)
      delete(rest.get(k));
    Variation w = new Variation();
    for (int k = 0; k < rest.size(); k++)
      add(w, rest.get(k), k);
    for (int k = cn.size() - 1; k >= 0; k--)
      delete(cn.get(k));
    for (int k = 0; k < cn.size(); k++)
      add(v, cn.get(k), i + 1 + k);
    if (!rest.isEmpty())
      add(location, w, Math.min(from, location.getChildCount()));
    return new Location[] { cn.get(0), cn.get(0) };
  }

  /**
   * Moves the variation of location to a new game after this one in the file: the new game holds
   * copies of the nodes from the root to the branch point, then the variation.
   */
  @Override
  public Location[] editMoveToGame(Node location) {
    Variation v = location.getParentVariation();
    SGFFile f = game.getSGFFile();
    if (v == game.getRoot() || f == null)
      return null;
    List<Node> path = new ArrayList<Node>();
    for (Node n = v.getParent(); n != null; n = n.getGrandParentNode()) {
      Variation pv = n.getParentVariation();
      path.addAll(0, pv.getNodes().subList(0, pv.getIndex(n) + 1));
    }
    Variation cv = Game.copy(v, null);
    Game ng = new Game(game.getXSize(), game.getYSize());
    Variation nr = ng.getRoot();
    nr.removeChild(nr.getChildAt(0));
    for (Node n : path)
      nr.addNode(Game.copyNode(n, false));
    Node first = cv.getChildAt(0);
    for (Node n : new ArrayList<Node>(cv.getNodes()))
      nr.addNode(n);
    delete(v);
    f.editInsertGames(f.getGameIndex(game) + 1, new Game[] { ng });
    return new Location[] { first, first };
  }

  /** Inserts the nodes of the first game of sgf (without a root node holding only game data). */
  @Override
  public Location editPasteSGF(Variation location, int insertIndex, Reader sgf, boolean keepFormat) {
    SGFFile f = new SGFFile();
    try {
      f.readFile(sgf);
    } catch (IOException | SGFReadError e) {
      return null;
    }
    Variation r = f.getGame(0).getRoot();
    List<Node> nodes = new ArrayList<Node>(r.getNodes());
    Node head = nodes.get(0);
    boolean rootOnly = head.getChildCount() == 0;
    for (FamilyValue v : head.getFamilyValues())
      rootOnly &= v instanceof ValueInfo || v instanceof ValueUnknown;
    if (rootOnly)
      nodes.remove(0);
    Node last = null;
    for (Node n : nodes) {
      r.removeChild(n);
      add(location, n, insertIndex++);
      last = n;
    }
    return last;
  }
}
