package net.alromex.sgf;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.PlayConf;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReadWarning;
import net.alromex.sgf.parser.SGFWriter;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;

/**
 * One game tree: the root variation, whose first node is the root node, with the board size and
 * the variation style (ST). Changes go through the {@link GameEditor} of getGameEditor; each commit
 * is one undo step.
 */
public class Game extends GameBase implements Cloneable, PlayConf {
  private static final long serialVersionUID = 1L;
  private Variation root = new Variation(this);
  private Integer styleProperty;
  private transient SGFFile sgfFile;
  private transient List<SGFReadError> errors;
  private final transient ArrayList<List<UndoRecord>> undoList = new ArrayList<List<UndoRecord>>();
  private final transient ArrayList<Location> undoLocation = new ArrayList<Location>();
  private transient int undoPos = 0;
  private final transient LinkedHashSet<Location> changed = new LinkedHashSet<Location>();
  private final transient LinkedHashSet<Location> treeChanged = new LinkedHashSet<Location>();

  public Game(int x, int y) {
    super(x, y);
    root.addNode(new Node(new ValueInfo()));
  }

  // ---- tree

  public Variation getRoot() {
    return root;
  }

  public Node getRootNode() {
    return root.getChildAt(0);
  }

  /** Every location in the order of the SGF text: a variation, its nodes, then the variations below. */
  public Iterator<Location> getReadingOrderIterator() {
    List<Location> l = new ArrayList<Location>();
    addReadingOrder(root, l);
    return l.iterator();
  }

  private static void addReadingOrder(Variation v, List<Location> l) {
    l.add(v);
    l.addAll(v.getNodes());
    for (int ct = v.getChildCount() - 1; ct >= 0; ct--)
      for (int c = 0; c < v.getChildAt(ct).getChildCount(); c++)
        addReadingOrder(v.getChildAt(ct).getChildAt(c), l);
  }

  /** The first game information in reading order, null when none. */
  public ValueInfo getFirstGameinfo() {
    for (Iterator<Location> it = getReadingOrderIterator(); it.hasNext();) {
      Location l = it.next();
      if (l instanceof Node && ((Node) l).getValueInfo() != null)
        return ((Node) l).getValueInfo();
    }
    return null;
  }

  /** Komi (KM) of the first game info, doubled; the diagrams' boards are played with it. */
  @Override
  public int getKomi2() {
    return getFirstGameinfo() != null ? (int) Math.round(getFirstGameinfo().getKomi() * 2) : 0;
  }

  /** Rules (RU) of the first game info, null when none or unknown. */
  @Override
  public RuleSet getRuleSet() {
    ValueInfo i = getFirstGameinfo();
    return i != null && i.getRules() != null ? RuleSet.getRuleSet(i.getRules()) : null;
  }

  /** The ST property, null when not given. */
  public Integer getStyleProperty() {
    return styleProperty;
  }

  public void setStyleProperty(Integer st) {
    styleProperty = st;
    nextVersion();
    fireGameStyle();
  }

  public SGFFile getSGFFile() {
    return sgfFile;
  }

  public void setSGFFile(SGFFile f) {
    sgfFile = f;
  }

  /** Problems found while reading the game, null for a game not read. */
  public List<SGFReadError> getErrors() {
    return errors;
  }

  public GameIOConfig getConfig() {
    return getReadConfig() != null ? getReadConfig() : new SGFConfig(null);
  }

  /** Asks the editors of the game to finish their editing. */
  public void commitChanges() {
    fireStopEditEvent(new StopEditEvent(this));
  }

  /** Setup stones of a standard handicap (2 to 9, at most max) on the star points. */
  public List<BoardSetup> handicapStones(int max, int hc) {
    List<BoardSetup> l = new ArrayList<BoardSetup>();
    int sx = getXSize(), sy = getYSize();
    int e = sx < 13 ? 2 : 3, lo = e, hx = sx - 1 - e, hy = sy - 1 - e, mx = sx / 2, my = sy / 2;
    int[][] pts = { { hx, lo }, { lo, hy }, { hx, hy }, { lo, lo }, { mx, my }, { lo, my }, { hx, my }, { mx, lo },
        { mx, hy } };
    int n = Math.min(Math.min(hc, max), 9);
    if (n < 2)
      return l;
    for (int ct = 0; ct < n; ct++) {
      // 5 and 7 stones put the last one on the center; 6 and 8 leave the center free
      int inx = (n == 6 || n == 8) && ct >= 4 ? ct + 1 : (n == 5 || n == 7) && ct == n - 1 ? 4 : ct;
      l.add(new BoardSetup(1, BoardPosition.getPosition(pts[inx][0], pts[inx][1])));
    }
    return l;
  }

  @Override
  public Game clone() {
    Game g = new Game(getXSize(), getYSize());
    g.root = copy(root, null);
    g.root.setGame(g);
    g.styleProperty = styleProperty;
    g.setReadConfig(getReadConfig());
    return g;
  }

  static Variation copy(Variation v, Game g) {
    Variation c = new Variation(g);
    for (Node n : v.getNodes())
      c.addNode(copyNode(n, true));
    return c;
  }

  /** Copy of a node's values, and of the variations below it when children is set. */
  static Node copyNode(Node n, boolean children) {
    Node cn = new Node();
    for (FamilyValue fv : n.getFamilyValues())
      cn.setFamilyValue((FamilyValue) fv.clone());
    for (int ct = 0; children && ct < n.getChildCount(); ct++)
      cn.insertChild(ct, copy(n.getChildAt(ct), null));
    return cn;
  }

  // ---- reading and writing

  /** Builds a game from raw SGF data; problems go to getErrors. */
  public static Game readGame(NodeDataContainer data, String cs) {
    List<SGFReadError> err = new ArrayList<SGFReadError>();
    LinkedHashMap<String, List<String>> first = data.getNodes().isEmpty() ? new LinkedHashMap<>()
        : data.getNodes().get(0);
    int sx = 19, sy = 19;
    List<String> sz = first.get("SZ");
    if (sz != null && !sz.isEmpty()) {
      try {
        String[] p = sz.get(0).split(":");
        sx = Integer.parseInt(p[0].trim());
        sy = p.length > 1 ? Integer.parseInt(p[1].trim()) : sx;
      } catch (NumberFormatException e) {
        sx = sy = 0;
      }
      if (sx < 1 || sy < 1 || sx > 52 || sy > 52) {
        err.add(new SGFReadWarning(SGFReadError.ERR_VALUE, "Bad board size SZ[" + sz.get(0) + "]", 0));
        sx = sy = 19;
      }
    }
    Game g = new Game(sx, sy);
    g.errors = err;
    g.setReadConfig(new SGFConfig(cs));
    List<String> st = first.get("ST");
    if (st != null && !st.isEmpty() && st.get(0).trim().matches("\\d+"))
      g.styleProperty = Integer.valueOf(st.get(0).trim());
    g.root = new Variation(g);
    g.readVariation(g.root, data, true);
    if (g.root.getChildCount() == 0)
      g.root.addNode(new Node());
    return g;
  }

  /**
   * Adds the nodes of data to v. The first variation of data continues v; the others hang from
   * the last node.
   */
  private void readVariation(Variation v, NodeDataContainer data, boolean isRoot) {
    for (LinkedHashMap<String, List<String>> props : data.getNodes()) {
      v.addNode(readNode(props, isRoot));
      isRoot = false;
    }
    List<NodeDataContainer> vars = data.getVariations();
    Node last = v.getLastNode();
    for (int ct = 1; ct < vars.size(); ct++) {
      Variation c = new Variation();
      readVariation(c, vars.get(ct), false);
      if (last != null && c.getChildCount() > 0)
        last.insertChild(last.getChildCount(), c);
    }
    if (!vars.isEmpty())
      readVariation(v, vars.get(0), isRoot);
  }

  private Node readNode(LinkedHashMap<String, List<String>> props, boolean isRoot) {
    Node n = new Node();
    java.util.Set<String> ignore = SGFSettings.getSGFSettings().getIgnorePropertySet();
    for (String id : props.keySet()) {
      if (ignore.contains(id) || isRoot && (id.equals("SZ") || id.equals("ST")))
        continue;
      GenericPropertyFamily f = GenericPropertyFamily.getFamily(id);
      FamilyValue val = n.getFamilyValue(f);
      boolean added = val != null;
      if (val == null)
        val = f.createValue();
      int errCount = errors.size();
      f.readProperty(this, val, id, props.get(id), errors);
      if (!added && (!val.isEmpty() || errors.size() == errCount))
        n.setFamilyValue(val);
    }
    return n;
  }

  /** The game as raw SGF data. */
  public NodeDataContainer writeGame() {
    return writeVariation(root, 0);
  }

  private NodeDataContainer writeVariation(Variation v, int from) {
    NodeDataContainer c = new NodeDataContainer();
    for (int ct = from; ct < v.getChildCount(); ct++) {
      Node n = v.getChildAt(ct);
      writeNode(n, c.addNode());
      if (n.getChildCount() == 0)
        continue;
      if (ct + 1 < v.getChildCount())
        c.getVariations().add(writeVariation(v, ct + 1));
      else if (n.getChildCount() == 1) {
        // a single variation after the last node simply continues the sequence
        NodeDataContainer s = writeVariation(n.getChildAt(0), 0);
        c.getNodes().addAll(s.getNodes());
        c.getVariations().addAll(s.getVariations());
        break;
      }
      for (int v2 = 0; v2 < n.getChildCount(); v2++)
        c.getVariations().add(writeVariation(n.getChildAt(v2), 0));
      break;
    }
    return c;
  }

  private void writeNode(Node n, LinkedHashMap<String, List<String>> out) {
    if (n == getRootNode()) {
      out.put("SZ", List.of(getXSize() == getYSize() ? "" + getXSize() : getXSize() + ":" + getYSize()));
      if (styleProperty != null)
        out.put("ST", List.of(styleProperty.toString()));
    }
    for (FamilyValue v : n.getFamilyValues())
      v.getFamily().writeValue(this, v, out);
  }

  /** The game as SGF text. */
  public String getSGF() {
    StringWriter w = new StringWriter();
    try {
      new SGFWriter().writeGame(w, writeGame(), getConfig());
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    return w.toString();
  }

  // ---- cached move numbers, ko points and warnings

  /** Recomputes the cached values of every node along its path from the root. */
  synchronized void updateCache() {
    int version = getVersion();
    if (getRootNode().cacheVersion == version)
      return;
    updateCache(root, 0, new GroupBoard(getXSize(), getYSize(), 0, RuleSet.JAPANESE), 0, version);
  }

  private void updateCache(Variation v, int from, GroupBoard gb, int moveNro, int version) {
    int lastColor = 0;
    for (int ct = from; ct < v.getChildCount(); ct++) {
      Node n = v.getChildAt(ct);
      n.cacheVersion = version;
      ValueSetup vs = n.getValueSetup();
      if (vs != null) {
        for (BoardSetup s : vs.getObjects())
          gb.setStone(s.getPosition(), s.getColor());
        if (vs.getPlayer() != null)
          gb.setNextToPlay(vs.getPlayer());
        else if (moveNro == 0 && getFirstGameinfo() != null && getFirstGameinfo().getHandicap() > 1)
          gb.setNextToPlay(2); // White plays first in a handicap game
      }
      ValueFigure vf = n.getValueFigure();
      if (vf != null && vf.getNewNumber() != null)
        moveNro = vf.getNewNumber() - 1;
      ValueMove vm = n.getValueMove();
      if (vm != null && vm.getMove() != null) {
        BoardMove m = vm.getMove();
        int w = m.getColor() == lastColor ? FamilyValue.WARN_ALTERNATION : FamilyValue.WARN_NONE;
        m.setCachedNumber(++moveNro);
        if (!gb.play(m.getColor(), m.getPosition())) {
          w |= FamilyValue.WARN_MOVEPOS;
          gb.setStone(m.getPosition(), m.getColor());
          gb.setNextToPlay(3 - m.getColor());
        }
        m.setKoInPos(gb.getKoPos());
        vm.setWarningType(w);
        lastColor = m.getColor();
      }
      if (vs != null)
        vs.setCachedNextColor(gb.getNextToPlay());
      for (int c = 0; c < n.getChildCount(); c++)
        updateCache(n.getChildAt(c), 0, new GroupBoard(gb), moveNro, version);
    }
  }

  // ---- editing and undo

  /** Editor whose undo step returns to loc. */
  public GameEditor getGameEditor(Location loc) {
    return new GameEditorImpl(this, loc);
  }

  /** Editor for changes made by the program rather than the user. */
  public GameEditor getBackgroundEditor() {
    return new GameEditorImpl(this, getRootNode());
  }

  public boolean canUndo() {
    return undoPos > 0;
  }

  public boolean canRedo() {
    return undoPos < undoList.size();
  }

  /** Undoes the last step; returns the location to show, null when nothing to undo. */
  public Location undo() {
    if (!canUndo())
      return null;
    undoPos--;
    List<UndoRecord> recs = undoList.get(undoPos);
    Location loc = undoLocation.get(undoPos);
    for (int ct = recs.size() - 1; ct >= 0; ct--)
      recs.get(ct).undoIt(this, loc);
    endChange();
    fireGameUndoChanged();
    return loc != null && loc.getGame() == this ? loc : getRootNode();
  }

  /** Redoes the last undone step; returns the location to show, null when nothing to redo. */
  public Location redo() {
    if (!canRedo())
      return null;
    List<UndoRecord> recs = undoList.get(undoPos++);
    Location loc = undoLocation.get(undoPos - 1);
    for (UndoRecord r : recs) {
      Location l = r.redoIt(this);
      if (l != null)
        loc = l;
    }
    endChange();
    fireGameUndoChanged();
    return loc != null && loc.getGame() == this ? loc : getRootNode();
  }

  /** Stores an edit unit as the last undo step, or adds it to the last step. */
  void addUndo(List<UndoRecord> recs, Location loc, boolean continueLast) {
    while (undoList.size() > undoPos) {
      undoList.remove(undoList.size() - 1);
      undoLocation.remove(undoLocation.size() - 1);
    }
    if (continueLast && undoPos > 0)
      undoList.get(undoPos - 1).addAll(recs);
    else {
      undoList.add(new ArrayList<UndoRecord>(recs));
      undoLocation.add(loc);
      undoPos++;
    }
    fireGameUndoChanged();
  }

  /** Inserts each target into parent at its position (positions ascending). */
  public void performAddLocation(Location parent, Location[] target, int[] pos) {
    for (int ct = 0; ct < target.length; ct++)
      parent.insertChild(pos[ct], target[ct]);
    treeChanged.add(parent);
    nextVersion();
  }

  /** Removes the targets from parent; views are told first, with newLoc as replacement. */
  public void performDeleteLocation(Location parent, Location[] target, int[] pos, Location newLoc) {
    GamePreChangeEvent evt = new GamePreChangeEvent(this);
    for (Location l : target)
      evt.addDeletedLocation(l, newLoc);
    fireGamePreModification(evt);
    for (Location l : target) {
      parent.removeChild(l);
      changed.remove(l);
    }
    treeChanged.add(parent);
    nextVersion();
  }

  /** Gives each node target the values of its snapshot. */
  public void performRestoreValue(Location[] target, Node.NodeDataCopy[] data) {
    for (int ct = 0; ct < target.length; ct++)
      if (data[ct] != null) {
        ((Node) target[ct]).restoreData(data[ct]);
        markChanged(target[ct]);
      }
  }

  void markChanged(Location loc) {
    changed.add(loc);
    nextVersion();
  }

  /** Sends the events of the changes made since the last call and marks the game modified. */
  void endChange() {
    if (changed.isEmpty() && treeChanged.isEmpty())
      return;
    List<Location> tree = new ArrayList<Location>(treeChanged);
    GameChangeEvent evt = new GameChangeEvent(this);
    for (Location l : changed)
      if (l.getGame() == this)
        evt.addModifiedLocation(l);
    for (Location l : tree)
      if (l.getGame() == this)
        evt.addModifiedLocation(l);
    changed.clear();
    treeChanged.clear();
    // values handed out by the editor may have been changed after the last record
    nextVersion();
    for (Location l : tree)
      if (l.getGame() == this)
        fireGameTreeChanged(new GameTreeChangeEvent(this, l));
    fireGameChanged(evt);
    setModified(true);
  }

  // ---- diagram side ----

  /**
   * Fills the diagram with the position after the last node of lin; see Diagram.generate.
   */
  public void generateDiagram(net.alromex.sgf.view.Diagram d, List<Node> lin, Node figStart,
      ValueFigure vFig, boolean figElements, BoardArea area) {
    d.generate(this, lin, figStart, vFig, figElements, area);
  }

  /**
   * Node before n on the path from the root: the previous node of its variation, else the node
   * the variation branches from.
   */
  private static Node previousOnPath(Node n) {
    Node p = (Node) n.getPrevious();
    return p != null ? p : n.getGrandParentNode();
  }

  /**
   * Nodes from start to end on the path to end; from the root node when start is null or not on
   * that path.
   */
  public static List<Node> getLinearSequence(Node start, Node end) {
    java.util.LinkedList<Node> l = new java.util.LinkedList<>();
    for (Node n = end; n != null; n = previousOnPath(n)) {
      l.addFirst(n);
      if (n == start) {
        break;
      }
    }
    return l;
  }

  private static boolean isFigureStart(Node n) {
    ValueFigure f = n.getValueFigure();
    return f != null && f.isStartFigure();
  }

  /**
   * Nearest node starting a figure, going back from the last node of lin; the root node when
   * there is none.
   */
  public Node findFigureStart(List<Node> lin) {
    Node n = lin.get(lin.size() - 1);
    for (; n != null; n = previousOnPath(n)) {
      if (isFigureStart(n)) {
        return n;
      }
    }
    return getRootNode();
  }

  /**
   * Last node of the figure holding n: the node before the next figure start in n's variation,
   * else its last node.
   */
  public Node findFigureEnd(Node n) {
    for (Node next = (Node) n.getNext(); next != null && !isFigureStart(next); next = (Node) n.getNext())
      n = next;
    return n;
  }

  /**
   * Path through the variation: the nodes from the root to it, its nodes, then on through the
   * first variation of a last node that has children.
   */
  public List<Node> getDynamicSequence(Variation v) {
    List<Node> l = new ArrayList<>(getLinearSequence(null, v.getChildAt(0)));
    l.remove(l.size() - 1);
    while (v != null) {
      l.addAll(v.getNodes());
      Node last = l.get(l.size() - 1);
      v = last.getChildCount() > 0 ? last.getVariationAt(0) : null;
    }
    return l;
  }

  /**
   * Positions of the moves of the alternatives when there are at least min of them, in order: the
   * alternatives of n (n and its siblings) in the sibling style, else those after n (its next
   * node and its variations). A node without a move maps to null.
   */
  public LinkedHashMap<Node, BoardPosition> getVariationPositions(Node n, int min) {
    List<Node> alt = new ArrayList<>();
    Node from = getVariationStyle() == 1 ? previousOnPath(n) : n;
    if (from != null) {
      addContinuations(from, alt);
    }
    LinkedHashMap<Node, BoardPosition> res = new LinkedHashMap<>();
    if (alt.size() >= min) {
      for (Node a : alt) {
        res.put(a, a.getBoardMove() != null ? a.getBoardMove().getPosition() : null);
      }
    }
    return res;
  }

  /**
   * Variation style (ST bit 0): 1 shows the alternatives of the current node, 0 those after it.
   */
  public int getVariationStyle() {
    return styleProperty != null ? styleProperty & 1 : 0;
  }

  /**
   * Order variations are stepped through: the variation style.
   */
  public int getVariationOrder() {
    return getVariationStyle();
  }

  /**
   * Whether variations are marked on the board (ST bit 1 clear).
   */
  public boolean getShowVariationLabel() {
    return styleProperty == null || (styleProperty & 2) == 0;
  }

  private static void addContinuations(Node n, List<Node> alt) {
    if (n.getNext() != null) {
      alt.add((Node) n.getNext());
    }
    for (int i = 0; i < n.getChildCount(); i++) {
      alt.add(n.getVariationAt(i).getChildAt(0));
    }
  }

  /**
   * Objects of the node inside the area.
   */
  public void findObjectsInArea(Node n, BoardArea area, java.util.Set<BoardObject> found) {
    ArrayList<BoardObject> obj = new ArrayList<>();
    n.getBoardObjects(this, obj, new ArrayList<>());
    for (BoardObject o : obj) {
      if (o.isSelectedWith(area)) {
        found.add(o);
      }
    }
  }

  /**
   * Nodes that start a figure, in reading order.
   */
  public List<Node> getDiagramNodes() {
    List<Node> l = new ArrayList<>();
    for (Iterator<Location> it = getReadingOrderIterator(); it.hasNext();) {
      Location loc = it.next();
      if (loc instanceof Node && isFigureStart((Node) loc)) {
        l.add((Node) loc);
      }
    }
    return l;
  }

  /**
   * Diagram numbers of this game within its file.
   */
  public net.alromex.sgf.view.DiagramFileCounters getDiagramCounter() {
    SGFFile f = getSGFFile();
    return f == null ? new net.alromex.sgf.view.DiagramFileCounters(null, this)
        : f.getDiagramCounter(f.getGameIndex(this));
  }

  // ---- end of diagram side ----
}
