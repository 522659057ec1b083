package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GamePreChangeEvent;
import net.alromex.sgf.GamePreChangeListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.util.EventMulticaster;

/**
 * Game cursor.
 */
public class GameCursor implements GamePreChangeListener, GameChangeListener, StopEditListener {

    /**
     * Prefix for property changes. Note that specific property changes are not fired.
     */
    public static final String PROPERTY_GAME = "game";

    /**
     * No game selected. Can be used for initializations.
     */
    public static GameCursor neutral = new GameCursor();

    /**
     * Managed game.
     */
    protected Game fieldGame;

    /**
     * Game version last recorded.
     */
    private int gameVersion = -1;

    /**
     * Current position in sequence.
     */
    protected Location selectedLocation;

    /**
     * Current node.
     */
    protected Node selectedNode;

    /**
     * Current tree path.
     */
    private List<Node> currentPath;

    /**
     * Current movable user selection.
     */
    private final UserSelection selection = new UserSelection();

    /**
     * Next move color. Used to override next color. Normal value 0 follows the playing color.
     */
    protected int nextMoveColor;

    /**
     * Whether current diagram should be regenerated.
     */
    private boolean regenerate = true;

    /**
     * Current diagram.
     */
    protected Diagram currentDiagram;

    /**
     * Current diagram generation parameters.
     */
    protected DiagramGeneration generation = new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_GAME);

    /**
     * Default elements for the diagram.
     */
    protected DiagramElements elements = new DiagramElements(0);

    /**
     * A separate generation for snapshot diagrams, so setGeneration never reaches them.
     */
    private final DiagramGeneration snapshotGeneration = new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_GAME);

    // editing label generation support

    /**
     * Label to use as default for "Next Label" setting.
     */
    private String editLabelNext = "A";

    /**
     * Automatic increment or decrement of the edit label (after successful label placement).
     */
    private boolean editLabelAutoinc = true;

    /**
     * Current label sequence for the next label
     */
    private BoardCharSequence editCurrentSequence = null;

    // end editing label generation support

    private final transient EventMulticaster listenerList = new EventMulticaster();

    /**
     * Listeners are notified in the order they were added.
     */
    private transient List<GameCursorListener> listeners = new ArrayList<>();

    /**
     * Create game cursor.
     */
    public GameCursor() {
        // Field initializers run first, so the empty diagram picks up the initial generation and
        // elements.
        currentDiagram = createEmptyDiagram();
    }

    /**
     * Current game.
     *
     * @return game
     */
    public Game getGame() {
        return fieldGame;
    }

    /**
     * Current location in the tree.
     *
     * @return cursor location
     */
    public Location getCurrentLocation() {
        return selectedLocation;
    }

    /**
     * Current node in the tree.
     *
     * @return current node
     */
    public Node getCurrentNode() {
        return selectedNode;
    }

    /**
     * Current path in the tree.
     * It is used when GotoNext and GotoPrevious commands are issued.
     *
     * @return list of nodes defining the current path
     */
    public List<Node> getCurrentPath() {
        return currentPath;
    }

    /**
     * Return current user selection.
     */
    public UserSelection getSelection() {
        return selection;
    }

    /**
     * Current game editor for the current location in the sequence.
     *
     * @return game editor
     */
    public GameEditor getGameEditor() {
        return fieldGame.getGameEditor(getCurrentLocation());
    }

    @Override
    public void gamePreModification(GamePreChangeEvent event) {
        if (event.getDeletedLocations().isEmpty()) {
            // nothing deleted, ignore
            return;
        }
        // This runs before the deletion is applied, and moves the cursor to the replacement of its
        // node. Without a replacement the same node is set again, which rechecks the path and
        // rebuilds the selection.
        Location n = event.getReplacementRecursive(selectedNode);
        if (n != null) {
            setCurrentLocation(n);
        } else {
            setCurrentLocation(selectedNode);
        }
        // Deleted locations are dropped from the selection after it has been rebuilt for the new
        // location.
        selection.deleteNodes(event.getDeletedLocations());
    }

    private void setCurrentPath(Node loc) {
        List<Node> oldPath = currentPath;
        // The path is the game's dynamic sequence for the node's variation, and listeners get both
        // the old and the new list.
        List<Node> newPath = getGame().getDynamicSequence(loc.getParentVariation());
        currentPath = newPath;
        for (GameCursorListener l : listeners) {
            l.currentPathChanged(oldPath, newPath);
        }
    }

    /**
     * Return whether the specified node
     * in the current game tree is in the current path.
     *
     * @param n node for which to check path
     * @return true if the node is in the current path
     */
    public boolean isInCurrentPath(Node n) {
        return currentPath.contains(n);
    }

    /**
     * Reset current path. Sets current path on the current node.
     */
    public void resetCurrentPath() {
        setCurrentPath(selectedNode);
    }

    /**
     * Change current location.
     *
     * @param currentLocation new location, ignored when null
     */
    public void setCurrentLocation(Location currentLocation) {
        if (currentLocation == null) {
            return;
        }
        Node newNode;
        if (currentLocation instanceof Node) {
            newNode = (Node) currentLocation;
        } else {
            // A location that is not a node, such as a variation, is represented by its first
            // child, which must be a Node.
            newNode = (Node) currentLocation.getChildAt(0);
        }
        setNodeLocation(currentLocation, newNode);
    }

    /**
     * Move current node to node pointed to by the specified selection.
     *
     * @param currentNode current node selection
     */
    public void setCurrentNode(Node currentNode) {
        if (currentNode != null) {
            setNodeLocation(currentNode, currentNode);
        }
    }

    /**
     * Move current node to location (usually, node or variation)
     * pointed to by the specified selection.
     *
     * @param loc current location selection
     * @param node node related to the location
     */
    public void setNodeLocation(Location loc, Node node) {
        setCurrentLocationRange(node, loc, loc);
    }

    /**
     * Set current range to specified Locations. This only works for actual locations, not artificial ones, such as variation tag in tree view.
     * 
     * @param loc two-element array holding the range left and right locations
     */
    public void setCurrentRange(Location[] loc) {
        if (loc == null) {
            return;
        }
        setCurrentRange(loc[0], loc[1]);
    }

    /**
     * Set current range to specified two Locations. This only works for actual locations, not artificial ones, such as variation tag in tree view.
     * 
     * @param loc Location range left.
     * @param endLoc Location range right. Should be same parent as <code>loc</code>.
     */
    public void setCurrentRange(Location loc, Location endLoc) {
        // Both ends must share a parent, because the selection is stored as a pair of indices
        // within that parent.
        assert (loc.getParent() == endLoc.getParent());
        Node node;
        if (loc instanceof Node) {
            node = (Node) loc;
        } else {
            node = (Node) loc.getChildAt(0);
        }
        setCurrentLocationRange(node, loc, endLoc);
    }

    /**
     * Sets current node to node and the selected range from loc to endLoc.
     * 
     * @param node valid node in current game
     * @param loc location for the range start
     * @param endLoc location for the range end
     */
    public void setCurrentLocationRange(Node node, Location loc, Location endLoc) {
        // The node's variation must belong to this cursor's game. Otherwise the call throws before
        // any cursor state is touched.
        if (node.getParentVariation().getGame() != getGame()) {
            throw new RuntimeException("Attempt to set location using different game");
        }
        // Open editors are stopped before any state changes, so their edits land on the node they
        // were opened for.
        fireStopEditEvent();
        // The game root is not accepted as a location here. It is replaced by the node, or by the
        // root node when the node is null, and the range collapses to that one location.
        if (loc == getGame().getRoot()) {
            // we support only actual locations here
            loc = node;
            if (loc == null) {
                loc = getGame().getRootNode();
            }
            endLoc = loc;
        }
        Node oldNode = selectedNode;
        // Marks the cached diagram stale so the next getCurrentDiagram call rebuilds it for the
        // new node.
        regenerate = true;
        // Every move clears the next color override, so the color falls back to the setup node or
        // the diagram.
        nextMoveColor = 0;
        selectedNode = node;
        selectedLocation = loc;
        // The path is kept while it still contains the new node, so stepping back and forward
        // keeps the branch the user came from. Only leaving it rebuilds the path from the node's
        // variation.
        boolean resCurr = currentPath == null;
        if (!resCurr) {
            resCurr = !currentPath.contains(selectedNode);
        }
        if (resCurr) {
            resetCurrentPath();
        }
        // The edit label is searched again only when the node really changes, not when only the
        // range changes.
        if (oldNode != node) {
            resetNodeEditing();
        }
        userSelected(loc, endLoc);

        // Listeners are told even when the node stays the same and only the range changed.
        for (GameCursorListener l : listeners) {
            l.currentNodeChanged(oldNode, selectedNode);
        }
        fireNextColorChange();
    }

    /**
     * Reset node editing. Called when the current node changes.
     */
    public void resetNodeEditing() {
        findFreeEditLabel();
    }

    /**
     * Recalculate selected objects for the node.
     * This method only calculates game objects and does not relate 
     * to selection criteria.
     * 
     * @param start location in selected game
     * @param end end location (within the same variation as start)
     */
    public void userSelected(Location start, Location end) {
        getSelection().clearSelection(getCurrentLocation());
        Location p = start.getParent();
        getSelection().setLocationSelection(p, p.getIndex(start), p.getIndex(end));
        ArrayList<Location> allNodes = getSelection().getLocations();
        ArrayList<BoardObject> obj = new ArrayList<>();
        ArrayList<BoardObject> invisible = new ArrayList<>();
        Iterator<Location> iter = allNodes.iterator();
        while (iter.hasNext()) {
            Location l = iter.next();
            Node n;
            if (l instanceof Node) {
                n = (Node) l;
            } else {
                // For a variation, board objects are taken from its first node.
                n = (Node) l.getChildAt(0);
            }
            n.getBoardObjects(fieldGame, obj, invisible);
        }
        getSelection().setObjects(obj);
        getSelection().fireUserSelectionModified();
    }

    /**
     * Return the next move color for a board position.
     * Next color is resolved from the override value, the last setup
     * node or the current diagram.
     *
     * @return next move color
     */
    public int getNextMoveColor() {
        return getNextMoveColor(1);
    }

    /**
     * Return the next move color for a board position.
     * Next color is resolved from the override value, the last setup
     * node or the current diagram.
     *
     * @param defColor what to answer if all else fails
     * @return next move color
     */
    public int getNextMoveColor(int defColor) {
        // Zero means unset at every level. The override wins, then the cached next color of the
        // last setup node while no move or PL has set the diagram's own color, then the diagram's
        // color, then defColor. Reading the diagram may regenerate it.
        if (nextMoveColor != 0) {
            return nextMoveColor;
        }
        Diagram d = getCurrentDiagram();
        Node sn = d.getLastSetup();
        if (sn != null && d.getNextMoveColor() == 0) {
            ValueSetup setup = sn.getValueSetup();
            if (setup != null) {
                int color = setup.getCachedNextColor();
                if (color != 0) {
                    return color;
                }
            }
        }

        // tree info
        int col = d.getNextMoveColor();
        if (col != 0) {
            return col;
        }
        return defColor;
    }

    /**
     * Change the next move color override.
     *
     * @param next next move color
     */
    public void setNextMoveColor(int next) {
        nextMoveColor = next;
        for (GameCursorListener l : listeners) {
            l.nextColorChanged(nextMoveColor);
        }
    }

    /**
     * Find the node the given number of steps forward on the current path.
     *
     * @param steps number of nodes to move
     * @param clip  if the requested number goes beyond the end, return the last 
     *              node. Otherwise return null.
     */
    public Node gotoNextCurrentNode(int steps, boolean clip) {
        List<Node> curr = getCurrentPath();
        int inx = curr.indexOf(getCurrentNode());
        assert inx >= 0;
        if (inx < 0) {
            resetCurrentPath();
            curr = getCurrentPath();
            inx = curr.indexOf(getCurrentNode());
            steps--;
        }
        // When the current node is already last on the path, the result is null even with clip
        // set. On a path of 10 nodes with the current node at index 7, 2 steps gives index 9; 5
        // steps gives index 9 with clip and null without.
        if (inx == curr.size() - 1) {
            return null;
        } else if (inx + steps < curr.size()) {
            return curr.get(inx + steps);
        }
        return clip ? (curr.get(curr.size() - 1)) : null;
    }

    /**
     * Find the node the given number of steps backward on the current path.
     * Inverse of gotoNextCurrentNode.
     */
    public Node gotoBackCurrentNode(int steps, boolean clip) {
        List<Node> curr = getCurrentPath();
        int inx = curr.indexOf(getCurrentNode());
        assert inx >= 0;
        if (inx < 0) {
            resetCurrentPath();
            curr = getCurrentPath();
            inx = curr.indexOf(getCurrentNode());
            steps--;
        }
        // Likewise the first node gives null whatever clip is. From index 3, 5 steps back gives
        // index 0 with clip and null without.
        if (inx == 0) {
            return null;
        } else if (inx - steps >= 0) {
            return curr.get(inx - steps);
        }
        return clip ? (curr.get(0)) : null;
    }

    /**
     * Go to the previous variation location.
     *
     * @return location to move to
     */
    public Location gotoChangeVariationPrev() {
        // sib picks which child set the counts and lookups use, following the game's variation
        // order setting.
        boolean sib = fieldGame.getVariationOrder() == 1;
        Node currentNode = getCurrentNode();
        Location currentLoc = getCurrentLocation();
        if (currentLoc instanceof Variation) {
            // From a variation, move to the previous sibling, or to the parent when it is the
            // first.
            Location newLocation = currentLoc.getPrevious();
            if (newLocation == null) {
                newLocation = currentLoc.getParent();
            }
            return newLocation;
        }
        Node prev = (Node) currentNode.getPrevious();
        // From a node, enter the last child variation of the previous node. Without one, step one
        // node back on the path, clipped at its start.
        if (prev != null && prev.getChildCount(sib) > 0) {
            return prev.getChildAt(sib, prev.getChildCount(sib) - 1);
        }
        return gotoBackCurrentNode(1, true);
    }

    /**
     * Go to the next variation location.
     *
     * @return location to move to
     */
    public Location gotoChangeVariationNext() {
        boolean sib = fieldGame.getVariationOrder() == 1;
        Node currentNode = getCurrentNode();
        Location currentLoc = getCurrentLocation();
        if (currentLoc instanceof Variation) {
            Variation var = (Variation) currentLoc;
            Location newLocation = var.getNext();
            // Past the last variation, continue with the location after the node the variation
            // hangs from. The result is null when there is no such node.
            if (newLocation == null) {
                // variation is the last location. Go to a location on the parent node.
                Node p = var.getParentNode(sib);
                if (p != null) {
                    return p.getNext();
                }
            }
            return newLocation;
        }
        if (currentNode.getChildCount(sib) > 0) {
            // return first child
            return currentNode.getChildAt(sib, 0);
        }
        // A node without children steps one node forward on the path, clipped at its end.
        return gotoNextCurrentNode(1, true);
    }

    /**
     * Return marker for the sibling branch of the node: index of the node's
     * variation in the grandparent plus one, 0 when the previous node has
     * children, otherwise -1.
     */
    public int getCurrentNodeSiblingMarker(Node n) {
        // A node that is first in its variation reports that variation's index in the grandparent
        // plus one. This keeps 0 for a previous node with children and -1 for neither, so the
        // variation at index 2 gives 3.
        Node prev = (Node) n.getPrevious();
        if (prev == null) {
            Node gp = n.getGrandParentNode();
            if (gp != null) {
                return gp.getIndex(n.getParentVariation()) + 1;
            }
        } else { 
            if (prev.getChildCount() > 0) {
                return 0;
            }
        }
        return -1;
    }

    /**
     * Return index of sub-branch starting in the node that 
     * the current path follows.
     */
    public int getCurrentNodeChildMarker(Node n) {
        if (n.getChildCount() > 0) {
            List<Node> lst = getCurrentPath();
            int inx = lst.indexOf(n);
            // 0 means the path goes on in the node's own variation. Otherwise the result is the
            // branch index plus one, so the first sub-branch gives 1. It is -1 when the node has
            // no children or is last on the path.
            if (inx < lst.size() - 1) {
                Node next = lst.get(inx + 1);
				if (next.getParent() == n.getParent()) {
					return 0;
				}
                return n.getIndex(next.getParent()) + 1;
            }
        }
        return -1;
    }

    public static List<MoveEvaluation.MoveSeq> findAnalysisSeq(Node n, BoardPosition epos) {
        ValueMark vm = n.getValueMark();
        if (vm == null) {
            return null;
        }
        LinkedHashMap<BoardPosition, MoveEvaluation> evals = vm.getEvaluation();
        if (evals == null) {
            return null;
        }
        MoveEvaluation me = evals.get(epos);
        if (me == null) {
            return null;
        }
        List<MoveEvaluation.MoveSeq> seq = me.getSequence();
        // Fewer than two entries gives null. The same rule is applied again after filtering, so a
        // caller gets either null or at least two moves.
        if (seq == null || seq.size() < 2) {
            return null;
        }
        // choose the moves that will be shown from the remaining set
        int nro = 0;
        List<MoveEvaluation.MoveSeq> shown = new ArrayList<>();
        for (MoveEvaluation.MoveSeq s : seq) {
            BoardPosition spos = s.getPosition();
            // The first position that is not on the board ends the list.
            if (!spos.isBoard()) {
                // no more moves to show
                break;
            }
            // After five moves are listed, a further move needs at least 10 visits; after nine, at
            // least 50. A sixth move with 8 visits, or a tenth with 30, ends the list, and nothing
            // after it is looked at.
            if (nro >= 5 && (s.getVisits() < 10)) {
                // too few visits, stop here
                break;
            } else if (nro >= 9 && (s.getVisits() < 50)) {
                // too few visits, stop here
                break;
            } else {
                shown.add(s);
            }
            nro++;
        }
        if (shown.size() <= 1) {
            return null;
        }
        return shown;
    }

    public static List<MoveEvaluation.MoveSeq> addAnalysisSeq(Diagram d, BoardExtra extra,
                List<MoveEvaluation.MoveSeq> seq) {
        if (seq == null) {
            return null;
        }
        // delete stone numbers and associated extra items.
        for (int x = 0; x < d.getXSize(); x++) {
            for (int y = 0; y < d.getYSize(); y++) {
                BoardPosition pos = BoardPosition.getPosition(x, y);
                BoardItem item = d.getBoardItem(pos);
                if (item.isViewStoneNumber() || item.getEvaluation() != null) {
					BoardItem ei = extra.createItem(d, pos);
					ei.setViewStoneNumber(false);
					ei.setEvaluation(null);
                }
            }
        }
        // choose the moves that will be shown from the remaining set
        HashSet<BoardPosition> used = new HashSet<>();
        int hidden = 0;
        List<MoveEvaluation.MoveSeq> shown = new ArrayList<>();
        for (MoveEvaluation.MoveSeq s : seq) {
            BoardPosition spos = s.getPosition();
            shown.add(s);
            // Only the first move on a position gets a numbered stone. Later moves on a taken
            // position count as hidden, and the loop stops once the second hidden move has been
            // added. With positions A, B, A, C, B, D, stones go on A, B and C, and the returned
            // list holds the first five entries.
            if (used.add(spos)) {
                BoardItem ei = extra.createItem(d, spos);
                ei.setStone(s.getBoardMove());
                ei.setViewStoneNumber(true);
                ei.setAbsStoneNumber(true);
            } else {
                hidden++;
            }
            if (hidden > 1) {
                break;
            }
        }
        return shown;
    }

    /**
     * Find variation markers for the current diagram.
     *
     * @param d diagram to its current node
     */
    public void findVariationMarkers(Diagram d, BoardExtra extra) {
        if (fieldGame == null) {
            return;
        }
        // only when variation labels are shown
        if (fieldGame.getShowVariationLabel()) {
            findVariationMarkers(d, extra,
                    fieldGame.getVariationPositions(getCurrentNode(), 2));
        }
    }

    /**
     * Find variation markers for a leaf node of the diagram.
     *
     * @param d diagram that is currently generated
     * @param extra board extra status
     * @param vars variation positions.
     */
    public static void findVariationMarkers(Diagram d, BoardExtra extra,
                LinkedHashMap<Node, BoardPosition> vars) {
        if (vars == null || vars.isEmpty()) {
            return;
        }
        int marker = 0;
        HashSet<BoardPosition> used = new HashSet<>();
        for (Map.Entry<Node, BoardPosition> entry : vars.entrySet()) {
            BoardPosition pos = entry.getValue();
            if (pos == null || used.contains(pos)) {
                // cannot come up with label for this variation
            } else {
                used.add(pos);
                String lbl = SgfTextUtil.variation2Char(marker);
                // A null label still leaves the position marked as used, so later variations on it
                // get no label either.
                if (lbl != null) {
                    BoardItem extraItem = extra.createItem(d, pos);
                    extraItem.setNavigationLabel(lbl);
                }
            }
            // The marker advances for every entry, including skipped ones, so a label stays tied
            // to the variation's place in the map. If the second of three variations has no
            // position, the third still gets marker 2.
            marker++;
        }
    }

    /**
     * Configure default settings for the given diagram.
     *
     * @param d diagram
     */
    public void configureDefault(Diagram d) {
        d.setLabelSequence(BoardCharSequence.characterSequenceFactory(1));
    }

    /**
     * Configure print settings for the diagram.
     *
     * @param d diagram
     */
    public void configurePrintDefault(Diagram d) {
        configureDefault(d);
        d.setGeneration(new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_PRINT));
        d.setElements(new DiagramElements(1));
    }

    /**
     * Configure preview settings for the diagram.
     *
     * @param d diagram
     */
    public void configurePreviewDefault(Diagram d) {
        configureDefault(d);
        d.setGeneration(new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_PRINT_PREVIEW));
        d.setElements(new DiagramElements(1));
    }

    /**
     * Configure current diagram to reflect current game.
     *
     * @param d diagram
     */
    public void configureDiagram(Diagram d) {
        configureDefault(d);
        d.setGeneration(getGeneration());
        d.setElements(elements);
    }

    /**
     * Create empty diagram for this game cursor.
     * 
     * @return diagram with all fields set
     */
    public Diagram createEmptyDiagram() {
        Diagram d = new Diagram();
        configureDiagram(d);
        return d;
    }

    /**
     * Create new diagram with print setup.
     *
     * @return diagram with print settings.
     */
    public Diagram createPrintDiagram() {
        Diagram d = new Diagram();
        configurePrintDefault(d);
        return d;
    }

    /**
     * Create new diagram with preview setup.
     *
     * @return diagram with preview settings.
     */
    public Diagram createPreviewDiagram() {
        Diagram d = new Diagram();
        configurePreviewDefault(d);
        return d;
    }

    protected static void generateDiagram(Diagram d, Game g, List<Node> lin,
                Node figStart, ValueFigure vFig, boolean figElements, BoardArea area) {
        // The game config is set only when it differs from the current one.
        if (d.getGameConf() != g) {
            d.setGameConf(g);
        }
        g.generateDiagram(d, lin, figStart, vFig, figElements, area);
    }

    /**
     * Generate current diagram for the specified game.
     *
     * @param d diagram to use
     * @param pos position for the diagram
     */
    public void generateCurrentDiagram(Diagram d, Node pos, BoardArea area) {
        configureDefault(d);
        Node figStart = null;
        List<Node> lin = Game.getLinearSequence(pos, pos);
        // For print diagrams, the sequence is widened back to the figure start only when it shares
        // pos's parent. figStart is passed on either way.
        if (d.getGeneration().isPrintGeneration()) {
            figStart = getGame().findFigureStart(lin);
            if (figStart != null && figStart.getParent() == pos.getParent()) {
                lin = Game.getLinearSequence(figStart, pos);
            }
        }
        generateDiagram(d, getGame(), lin, figStart, null, false, area);
    }

    public static Diagram createDiagramRange(Diagram d, Game g, BoardArea area,
                ValueFigure fval, Node figureStart, Node figureEnd) {
        List<Node> lin = Game.getLinearSequence(figureStart, figureEnd);
        // Without an explicit figure value, the one stored on the start node is used.
        if (fval == null && figureStart != null) {
            fval = figureStart.getValueFigure();
        }
        generateDiagram(d, g, lin, figureStart, fval, true, area);
        return d;
    }

    public Diagram getPreviewDiagram(Game g, ValueFigure fig, boolean figElements,
                Node startNode, Node endNode) {
        if (g == null) {
            return null;
        }
        List<Node> lin = Game.getLinearSequence(endNode, endNode);
        Diagram d = createPreviewDiagram();
        generateDiagram(d, g, lin, startNode, fig, figElements, null);
        return d;
    }

    /**
     * Create print diagram for the figure range specified.
     *
     * @param g game to navigate
     * @param figureStart first node of the figure
     * @param figureEnd last node of the figure
     */
    public Diagram createPrintDiagram(Game g, Node figureStart, Node figureEnd) {
        Diagram d = createPrintDiagram();
        configurePrintDefault(d);
        createDiagramRange(d, g, null, null, figureStart, figureEnd);
        return d;
    }

    /**
     * Create print diagram for the figure specified.
     *
     * @param g game to navigate
     * @param includeNode one of the nodes in the figure
     */
    public Diagram createPrintDiagram(Game g, Node includeNode) {
        Node pos = g.findFigureEnd(includeNode);
        List<Node> lin = Game.getLinearSequence(pos, pos);
        // The end is searched again from the start, so both bounds come from the same figure.
        Node figureStart = g.findFigureStart(lin);
        Node figureEnd = g.findFigureEnd(figureStart);
        return createPrintDiagram(g, figureStart, figureEnd);
    }

    /**
     * Return current diagram. The diagram result shouldn't be cached.
     * On the next call to this
     * method, the object contents may have changed. Consequently, when caching 
     * is required, the diagram
     * contents are to be copied.
     *
     * @see #getCurrentDiagramFor(Node n)
     *
     * @return current diagram
     */
    public Diagram getCurrentDiagram() {
        // The same diagram object is refilled in place whenever the game version changes or
        // regenerate is set, which is why callers must copy it rather than hold it. Without a
        // game, the diagram made in the constructor is returned unchanged.
        if ((getGame() != null) && ((fieldGame.getVersion() != gameVersion) || regenerate)) {
            regenerate = false;
            gameVersion = fieldGame.getVersion();
            getCurrentDiagramFor(currentDiagram, getCurrentNode());
        }
        return currentDiagram;
    }

    /**
     * Generate the current diagram for the specified node into the given diagram.
     *
     * @param d diagram to fill
     * @param n node for the diagram
     */
    public void getCurrentDiagramFor(Diagram d, Node n) {
        if (getGame() != null) {
            d.setGeneration(getGeneration());
            d.setElements(elements);
            generateCurrentDiagram(d, n, null);
        }
    }

    /**
     * Return current diagram for the specified location. The result shouldn't be 
     * cached since it's not guaranteed to be the same
     * as the current diagram for the cursor shortly after.
     *
     * @param n
     */
    public Diagram getCurrentDiagramFor(Node n) {
        Diagram d = createEmptyDiagram();
        getCurrentDiagramFor(d, n);
        return d;
    }

    /**
     * Recalculate snapshot diagram for the specified node.
     *
     * @param d diagram to fill
     * @param n node to recalculate
     */
    public void getSnapshotDiagramFor(Diagram d, Node n) {
        if (getGame() != null) {
            d.setGeneration(snapshotGeneration);
            d.setElements(elements);
            generateCurrentDiagram(d, n, null);
        }
    }

    /**
     * Creates analysis board for the provided node.
     *
     * @param n node that should have <code>ValueMark</code>
     * @param minIterations minimal number of tree iterations
     * @param permittedFirst positions that are allowed for first playout move
     * @param extra extra analysis parameter passed to the value mark
     */
    public GroupBoard createAnalysisBoard(Node n, int minIterations, Set<BoardPosition> permittedFirst,
                int extra) {
        ValueMark vm = n.getValueMark();
        // The board comes from a fresh diagram, so the cursor's own diagram is untouched. A node
        // without a ValueMark gives the plain board; null comes only from a failed reanalysis.
        GroupBoard gb = getCurrentDiagramFor(n).getGameBoard();
        if (vm != null) {
            if (!vm.redoAnalysis(gb, minIterations, permittedFirst, extra)) {
                return null;
            }
        }
        return gb;
    }

    /**
     * Collect game analysis for specified nodes.
     *
     * @param nodes
     * @param minIterations
     * @return map from node to groupboard
     */
    public Map<Node, GroupBoard> collectGameAnalysis(List<Node> nodes, int minIterations) {
        Map<Node, GroupBoard> res = new LinkedHashMap<>();
        for (Node n : nodes) {
            // Nodes without a move are skipped and failed boards are left out. The map keeps the
            // input order.
            if (n.getBoardMove() == null) {
                continue;
            }
            GroupBoard gb = createAnalysisBoard(n, minIterations, null, 0);
            if (gb != null) {
                res.put(n, gb);
            }
        }
        return res;
    }

    /**
     * Current diagram generation parameters.
     *
     * @return generation parameters
     */
    public DiagramGeneration getGeneration() {
        return generation;
    }

    /**
     * Set new document cursor diagram generation parameters.
     *
     * @param generation new generation parameters
     */
    public void setGeneration(DiagramGeneration generation) {
        DiagramGeneration oldGeneration = this.generation;

        this.generation = generation;
        updateGeneration(oldGeneration);
    }

    @Override
    public void gameModified(GameChangeEvent evt) {
        // Board objects removed by the change are dropped from the selection. Listeners re-read
        // the next color, since the change may affect it.
        selection.deleteDeletedBoardObjects();
        fireNextColorChange();
    }

    protected void fireNextColorChange() {
        for (GameCursorListener l : listeners) {
            l.nextColorChanged(nextMoveColor);
        }
    }

    protected void updateGeneration(DiagramGeneration old) {
        regenerate = true;
        for (GameCursorListener l : listeners) {
            l.generationChanged(generation);
        }
    }

    /**
     * Set a next game.
     *
     * @param game new game or null to deselect
     */
    public void setGame(Game game) {
        fireStopEditEvent();
        // Detaches from the old game so its changes and stop-edit events no longer reach this
        // cursor.
        if (fieldGame != null) {
            fieldGame.removeGamePreChangeListener(this);
            fieldGame.removeGameChangeListener(this);
            fieldGame.removeStopEditListener(this);
        }
        // The new game must be assigned before setCurrentLocation, because setCurrentLocationRange
        // throws for nodes of any other game.
        fieldGame = game;
        regenerate = true;
        // Cleared before positioning, so listeners see a null old node for the new game.
        selectedNode = null;
        selectedLocation = null;
        if (game != null) {
            currentDiagram.setGameConf(game);
            setCurrentLocation(game.getRootNode());
            game.addGamePreChangeListener(this);
            game.addGameChangeListener(this);
            game.addStopEditListener(this);
        }

        for (GameCursorListener l : listeners) {
            l.gameChanged(game);
        }
    }

    public void fireStopEditEvent() {
        if (listenerList.getListenerCount() == 0) {
            // no listeners
            return;
        }
        StopEditEvent event = new StopEditEvent(this);
        // Walks the multicaster from the last added entry to the first. Entries of other types
        // return null and are skipped.
        for (int i = listenerList.getListenerCount() - 1; i >= 0; i--) {
            StopEditListener listener = listenerList.getIfType(i, StopEditListener.class);
            if (listener != null) {
                listener.editingStopped(event);
            }
        }
        for (GameCursorListener l : listeners) {
            l.stopEdit();
        }
    }

    @Override
    public void editingStopped(StopEditEvent evt) {
        // Passes the game's stop-edit on to this cursor's own listeners.
        fireStopEditEvent();
    }

    /**
     * Add stop-edit event listener.
     *
     * @param listener
     */
    public void addStopEditListener(StopEditListener listener) {
        listenerList.add(StopEditListener.class, listener);
    }

    /**
     * Remove stop-edit event listener.
     *
     * @param listener
     */
    public void removeStopEditListener(StopEditListener listener) {
        listenerList.remove(StopEditListener.class, listener);
    }

    /**
     * Add a listener for the change events.
     *
     * @param l a not null listener
     */
    public synchronized void addChangeListener(GameCursorListener l) {
        listeners.add(l);
    }

    /**
     * Remove listener on change events.
     *
     * @param l previously added listener
     */
    public synchronized void removeChangeListener(GameCursorListener l) {
        listeners.remove(l);
    }

    /**
     * Default value for "new labels" property.
     */
    public String getEditLabelNext() {
        return editLabelNext;
    }

    /**
     * Change the default for label generation.
     * Resets the key fields for label editing generation.
     * 
     * @param label new label
     */
    public void setEditLabelNext(String label) {
        // Equality check that also handles null; an unchanged label fires nothing.
        if ((label == editLabelNext) || (label != null && editLabelNext != null && label.equals(editLabelNext))) {
            return;
        }
        editLabelNext = label;
        // Drops the cached sequence so the next getEditLabelSequence call rebuilds it from the new
        // label.
        editCurrentSequence = null;
        for (GameCursorListener l : listeners) {
            l.editLabelNextChanged(label);
        }
    }

    public BoardCharSequence getEditLabelSequence() {
        if (editCurrentSequence != null) {
            return editCurrentSequence;
        }
        // Built on first use and cached until the label changes.
        return (editCurrentSequence = BoardCharSequence.characterSequence(getEditLabelNext()));
    }

    /**
     * Whether the edit label is automatically incremented.
     */
    public boolean isEditLabelAutoinc() {
        return editLabelAutoinc;
    }

    /**
     * Change the automatic increment setting for label generation.
     * 
     * @param autoinc new setting
     */
    public void setEditLabelAutoinc(boolean autoinc) {
        if (autoinc == editLabelAutoinc) {
            return;
        }
        editLabelAutoinc = autoinc;
        for (GameCursorListener l : listeners) {
            l.editLabelAutoincChanged(autoinc);
        }
    }

    /**
     * Increment the label.
     * if available. Set the field value, don't just fire events.
     */
    public void incrementEditLabel() {
        String lbl = getEditLabelNext();
        String nxt = BoardCharSequence.characterSequenceNext(lbl);
        // A null or empty next label leaves the current one in place.
        if (nxt != null && nxt.length() > 0) {
            setEditLabelNext(nxt);
        }
    }

    /**
     * Decrement the label if available. Set the field value, don't just fire events.
     */
    public void decrementEditLabel() {
        String lbl = getEditLabelNext();
        String nxt = BoardCharSequence.characterSequencePrevious(lbl);
        // A null or empty previous label leaves the current one in place.
        if (nxt != null && nxt.length() > 0) {
            setEditLabelNext(nxt);
        }
    }

    /**
     * Jump the cursor label sequence back to the start, if available. Set the field value, don't just fire events.
     */
    public void restartEditLabel() {
        String lbl = getEditLabelNext();
        String nxt = BoardCharSequence.characterSequenceFirst(lbl);
        // A null or empty first label leaves the current one in place.
        if (nxt != null && nxt.length() > 0) {
            setEditLabelNext(nxt);
        }
    }

    /**
     * Find free label in the context of the current node, using the current editing label settings.
     */
    public void findFreeEditLabel() {
        String lbl = CharacterSequence.nextFreeNodeLabel(getCurrentNode(), getEditLabelNext());
        if (lbl != null) {
            setEditLabelNext(lbl);
        } else {
            // With no free label from the current one on, the sequence starts over.
            restartEditLabel();
        }
    }
}
