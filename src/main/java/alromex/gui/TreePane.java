/*
 * Shows a game's variation tree in a Swing JTree and keeps it in step with a GameView. Cursor,
 * selection and option changes from the view, and content, tree and style changes from the game,
 * are forwarded to a FilterTreeModel as modified-location events so the affected rows repaint.
 * Mouse presses, drags and releases work as a small state machine: a click or shift-click sets the
 * view's current range, a press with a button other than the first opens a popup of edit actions,
 * and dragging the selected range moves it through the game's editor. Most handlers use gameView
 * and model without a null check, so setGameView is expected to have supplied a view with a game
 * before tree events arrive.
 */
package alromex.gui;

import alromex.gui.tree.FilterTreeModel;
import alromex.gui.tree.GameTreeModel;
import alromex.gui.tree.NodeRenderer;
import alromex.gui.util.Popup;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.GameStyleListener;
import net.alromex.sgf.GameTreeChangeEvent;
import net.alromex.sgf.GameTreeChangeListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.selection.UserSelectionEvent;
import net.alromex.sgf.selection.UserSelectionListener;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramCache;
import net.alromex.sgf.view.GameCursorListener;

/**
 * Pane used for editing tree display.  The pane displays the tree and keeps
 * it synchronized with display and editing changes.  Editing modifications
 * from the tree to the game are also implemented here.
 */
@SuppressWarnings("serial")
public class TreePane extends javax.swing.JPanel implements DiagramCache,
    GameChangeListener, GameTreeChangeListener,
    javax.swing.event.TreeSelectionListener, UserSelectionListener,
    SettingChangeListener, GameStyleListener {

	private GameView gameView;
    private Game game;
    private GameTreeModel model;
    private NodeRenderer renderer;
    /**
     * Icon size from the GUI settings; each tree row is one pixel taller than this.
     */
    private int moveSize;
    /**
     * Selection set last pushed to the model, kept so the next update can repaint only the
     * locations that entered or left the selection.
     */
    private java.util.HashSet<Location> selectedLocations = new java.util.HashSet<Location>();
    /**
     * Set by a press and consumed by the following release, which then shows the popup instead of
     * selecting.
     */
    private boolean popupGoing = false;
    private boolean dragGoing = false;
    /**
     * Whether the location under the pointer accepted a drop at the last drag event, so the cursor
     * is only reset when this flips.
     */
    private boolean dragCanDrop = false;
    /**
     * Location pressed inside the selection; null when the press cannot start a drag.
     */
    private Location dragStart;
    private javax.swing.JPopupMenu treePopup;
    private javax.swing.JMenuItem menuItems[];
    /**
     * Keys looked up in the view's EditActions; their order is the order of the popup items, and
     * their count fixes how many items are created.
     */
    private String menuActions[] = {
        "DELETE_NODE", "DELETE_VAR", "MOVE_VAR_UP", "MOVE_VAR_DOWN",
        "MOVE_VAR_MAIN", "MOVE_VAR_GAME", "MOVE_TO_VAR"
    };

    /**
     * Handles changes to the move icon size.
     */
    public void settingChanged(SettingChangeEvent e) {
    	// The event is not read, so viewListener can call this with null.
    	moveSize = GuiSettings.getGuiSettings().getMoveIconSize();
    	nodeTree.setRowHeight(moveSize + 1);
        model.nodesChanged(model.getRootLocation()); // On all nodes
        nodeTree.repaint();
    }

	public void gameStyleChange() {
		// Re-running setGame rebinds the game listeners and rebuilds the tree model for the
		// restyled game.
		this.setGame(gameView.getGame());
	}

    /**
     * Listener for changes to selected nodes.
     */
    public void selectionModified(UserSelectionEvent evt) {
        // Repaints the locations whose selection state changed and scrolls to the current
        // location.
        updateSelected();
    }
    
    public void gameTreeModified(GameTreeChangeEvent evt) {
        model.gameTreeModified(evt);
    }

    public void gameModified(GameChangeEvent evt) {
        model.gameModified(evt);
    }

    /**
     * Listener for changes in current path.
     */
    GameCursorListener listener = new GameCursorListener()
    {
    	// Moving within the same path only needs the scroll and selection refresh.
    	public void currentNodeChanged(Node oldNode, Node newNode)
    	{
    		updateSelected();
    	}

    	public void currentPathChanged(
    			java.util.List<Node> oldPath, java.util.List<Node> newPath)
    	{
    		// Arguments are passed new-first, matching the parameter order of updateCurrentPath.
    		updateCurrentPath(newPath, oldPath);
    	}

    	public void gameChanged(Game oldGame)
    	{
    		setGame(gameView.getGame());
    	}
    };

	/**
	 * Listener for refreshing the tree when board options are changed.
	 */
	GameViewChangeListener viewListener = new GameViewChangeListener() {
		public void boardOptionsChanged() {
			// Same refresh as a change in icon size: new row height and repaint of every node.
			settingChanged(null);
		}
		public void boardEditModeChanged(int newBoardEditMode) {
			// Ignore this setting
		}
	};

    public void valueChanged(javax.swing.event.TreeSelectionEvent event)
    {
        // Only a lead path triggers navigation; its last component is the Location shown in that
        // row.
        javax.swing.tree.TreePath path = event.getNewLeadSelectionPath();
        if (path != null)
        {
            getGameView().setCurrentLocation((Location) path.getLastPathComponent());
        }
    }

    public TreePane()
    {
        initComponents();
		moveSize = GuiSettings.getGuiSettings().getMoveIconSize();
        nodeTree.getSelectionModel().addTreeSelectionListener(this);
        // Swing replaces a null selection model with an empty one, so JTree rows are never
        // highlighted; selection is drawn by the renderer from the view's selection instead.
        nodeTree.setSelectionModel(null);
        renderer = new NodeRenderer();
        renderer.setDiagramSource(this);
        renderer.setIconTextGap(1);
        // With every tree icon cleared, each row shows only what the renderer draws for its
        // location.
        renderer.setIcon(null);
        renderer.setOpenIcon(null);
        renderer.setLeafIcon(null);
        renderer.setClosedIcon(null);
        renderer.configureTree(nodeTree);
		// Forces the row height to moveSize + 1, overriding the fixed 19 set in initComponents.
		checkRowHeight();
        nodeTree.setCellRenderer(renderer);
        // Changes to the renderer's board options reach settingChanged, which resizes rows and
        // repaints.
        renderer.getBoardOptions().addSettingChangeListener(this);
        javax.swing.ToolTipManager.sharedInstance().registerComponent(nodeTree);
    }


    private void initComponents()
    {
        treeScroll = new javax.swing.JScrollPane();
        nodeTree = new javax.swing.JTree();

        FormListener formListener = new FormListener();

        setLayout(new java.awt.BorderLayout());

        treeScroll.setBorder(null);
        treeScroll.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        nodeTree.setBackground(Utilities.getEditBackgroundColor());
        // The root is hidden and handles are shown, so the root's children appear as top-level
        // rows that can be expanded.
        nodeTree.setRootVisible(false);
        nodeTree.setRowHeight(19);
        nodeTree.setShowsRootHandles(true);
        nodeTree.addMouseMotionListener(formListener);
        nodeTree.addMouseListener(formListener);
        treeScroll.setViewportView(nodeTree);

        add(treeScroll, java.awt.BorderLayout.CENTER);

    }

    /**
     * Passes only press, release and drag on nodeTree to the handlers; the other mouse events are
     * ignored.
     */
    private class FormListener implements java.awt.event.MouseListener, java.awt.event.MouseMotionListener
    {
        FormListener() {}
        public void mouseClicked(java.awt.event.MouseEvent evt) {}
        public void mouseEntered(java.awt.event.MouseEvent evt) {}
        public void mouseExited(java.awt.event.MouseEvent evt) {}
        public void mousePressed(java.awt.event.MouseEvent evt)
        {
            if (evt.getSource() == nodeTree)
                nodeTreeMousePressed(evt);
        }
        public void mouseReleased(java.awt.event.MouseEvent evt)
        {
            if (evt.getSource() == nodeTree)
                nodeTreeMouseReleased(evt);
        }
        public void mouseDragged(java.awt.event.MouseEvent evt)
        {
            if (evt.getSource() == nodeTree)
                nodeTreeMouseDragged(evt);
        }
        public void mouseMoved(java.awt.event.MouseEvent evt) {}
    }

    /**
     * Exactly one branch runs, in priority order: a pending popup, then a drop ending a drag, then
     * a plain click that sets the current range.
     */
    private void nodeTreeMouseReleased(java.awt.event.MouseEvent evt)
    {
        Location l = findLocation(evt.getX(), evt.getY());
        if (popupGoing)
        {
            popupGoing = false;
            configurePopup();
            java.awt.Component comp = evt.getComponent();
            int x = evt.getX();
            int y = evt.getY();
            if (comp != null)
            {
                java.awt.Point cloc = comp.getLocationOnScreen();
                java.awt.Point tloc = getLocationOnScreen();
                // The popup is placed relative to this panel, so tree coordinates are shifted by
                // the offset between the two components; with the tree at screen (110,220), the
                // panel at (100,200) and a click at (5,5), the popup opens at (15,25).
                x += (cloc.x - tloc.x);
                y += (cloc.y - tloc.y);
            }
            treePopup.show(this, x, y);
        }
        else
        if (dragGoing)
        {
            nodeTree.setCursor(
                java.awt.Cursor.getDefaultCursor());
            dragGoing = false;
            if (!canDropTo(l)) return;

            UserSelection s = gameView.getSelection();
            Location dragSelectionParent = s.getLocationParent();
            int dragSelectionStart = s.getLocationStart();
            int dragSelectionEnd = s.getLocationEnd();
            Location newParent = l.getParent();
            // By default the selection is inserted just after the target: a target at child index
            // 3 gives position 4.
            int newPos = newParent.getIndex(l)+1;
            // When the target's parent is a different kind of location than the dragged range's
            // parent, the target itself becomes the new parent and the range goes in as its first
            // child.
            if (newParent.getClass() != dragSelectionParent.getClass())
            {
            	if (gameView.getGame().getVariationOrder() == 1
            		&& l instanceof Node && newPos > 1)
				{
 					// Here the target is replaced by its previous sibling: a target at index 3
 					// gives newPos 4 and child 2.
 					l = newParent.getChildAt(newPos-2);
				}
                newParent = l;
                newPos = 0; // Insert at beginning
            }

            // Dropped inside the dragged range itself: nothing to move
            if (newParent == dragSelectionParent)
                if (newPos >= dragSelectionStart && newPos < dragSelectionEnd) return;

			// The move runs inside an editor tied to the current location, and the range returned
			// by editMoveTree becomes the new current range.
			GameEditor editor = game.getGameEditor(gameView.getCurrentLocation());
			try
			{
				gameView.setCurrentRange(editor.editMoveTree(dragSelectionParent,
					dragSelectionStart, dragSelectionEnd, newParent, newPos, true));
			}
			finally
			{
				// Committed in finally, so the editor is committed even when the move throws.
				editor.commit();
			}
        }
        else
        if (dragStart == null || dragStart == l)
        {
            if (l == null) return;
            // Only the first mouse button selects; other buttons were routed to the popup at press
            // time.
            if (!Utilities.isFirstMouse(evt)) return;
            if ((evt.getModifiersEx() & java.awt.event.MouseEvent.SHIFT_DOWN_MASK) != 0)
            {
				Location curr = gameView.getCurrentLocation();
				// A shift-click extends the range from the current location only among siblings; a
				// location with a different parent is ignored.
				if (l.getParent() != curr.getParent()) return;
				gameView.setCurrentRange(curr, l);
            }
            else
            {
                gameView.setCurrentRange(l, l);
            }
        }
    }

    /**
     * A drag can only begin after a press inside the selection; it starts once the pointer reaches
     * a location that is neither the start nor inside the selection.
     */
    private void nodeTreeMouseDragged(java.awt.event.MouseEvent evt)
    {
        if (dragStart == null) return;
        Location l = findLocation(evt.getX(), evt.getY());
        if (!dragGoing)
        {
            if (l == dragStart) return;
            if (gameView.getSelection().isLocationInsideSelection(l)) return;
            dragGoing = true;
            dragCanDrop = canDropTo(l);
            if (dragCanDrop)
            {
                nodeTree.setCursor(
                    java.awt.Cursor.getPredefinedCursor(
                    java.awt.Cursor.MOVE_CURSOR));
            }
            else
            {
                nodeTree.setCursor(
                    java.awt.Cursor.getDefaultCursor());
            }
        }
        else
        {
            boolean canDrop = canDropTo(l);
            // The cursor is set only when droppability changes, not on every motion event.
            if (dragCanDrop != canDrop)
            {
                dragCanDrop = canDrop;
                if (dragCanDrop)
                {
                    nodeTree.setCursor(
                        java.awt.Cursor.getPredefinedCursor(
                        java.awt.Cursor.MOVE_CURSOR));
                }
                else
                {
                    nodeTree.setCursor(
                        java.awt.Cursor.getDefaultCursor());
                }
            }
        }
    }

    private void nodeTreeMousePressed(java.awt.event.MouseEvent evt)
    {
        // Every press clears the previous popup and drag state before deciding what the release
        // will do.
        Location pos = findLocation(evt.getX(), evt.getY());
        boolean mouseDragSelect = Utilities.isFirstMouse(evt);
        popupGoing = false;
        dragGoing = false;
        dragStart = null;
        if (mouseDragSelect)
        {
            UserSelection s = gameView.getSelection();
            // Dragging is possible only from a location already in the selection; pressing
            // elsewhere leaves dragStart null, so the release is handled as a click.
            if (s.isLocationInsideSelection(pos)) dragStart = pos;
        }
        else
        {
            popupGoing = true;
        }
    }

    /**
     * The game view shown in this drawing panel.
     */
    public GameView getGameView() { return gameView; }

	/**
	 * The three game listeners move from the old game to the new one so events from a replaced
	 * game no longer reach this pane.
	 */
	private void setGame(Game g) {
    	Game oldGame = game;
		game = g;
    	if (oldGame != null) {
    		oldGame.removeGameChangeListener(this);
    		oldGame.removeGameTreeChangeListener(this);
    		oldGame.removeGameStyleListener(this);
    	}
    	if (game != null) {
    		game.addGameChangeListener(this);
    		game.addGameTreeChangeListener(this);
    		game.addGameStyleListener(this);
    	}
        // reloadTree builds the model from the view's game, which every caller here passes as g;
        // when that game is null, the previous model stays installed.
        reloadTree();
    }

    /**
     * Listeners on the old view and its selection are removed before the new ones are added, then
     * the renderer and the game follow the new view.
     */
    public void setGameView(GameView gameView)
    {
        GameView oldGameView = this.gameView;
		this.gameView = gameView;
		if (oldGameView != null) {
			oldGameView.removeGameViewChangeListener(viewListener);
			oldGameView.removeChangeListener(listener);
			oldGameView.getSelection().removeUserSelectionListener(this);
		}
		if (gameView != null)
		{
			gameView.addGameViewChangeListener(viewListener);
			gameView.addChangeListener(listener);
			gameView.getSelection().addUserSelectionListener(this);
		}
        renderer.setGameView(gameView);
        setGame(gameView != null ? gameView.getGame() : null);
    }

	private void checkRowHeight() {
		// Setting the height only when it differs avoids needless relayout on every selection
		// update.
		if (nodeTree.getRowHeight() != moveSize +1) {
			nodeTree.setRowHeight(moveSize +1);
		}
	}

    /**
     * Creates the popup once with one blank item per action key; the items get their actions only
     * in configurePopup.
     */
    private javax.swing.JPopupMenu getPopupMenu()
    {
        if (treePopup == null)
        {
            treePopup = new Popup();
            menuItems = new javax.swing.JMenuItem[menuActions.length];
            for (int ct = 0; ct < menuItems.length; ct++)
            {
                menuItems[ct] = new javax.swing.JMenuItem();
                treePopup.add(menuItems[ct]);
            }
        }
        return treePopup;
    }

    private void configurePopup()
    {
        getPopupMenu();
        EditActions actions = gameView.getActions();
        for (int ct = 0; ct < menuItems.length; ct++)
        {
            // Actions are re-bound on every show, so the popup always uses the current view's
            // actions.
            menuItems[ct].setAction(actions.getAction(menuActions[ct]));
        }

    }

    /**
     * A drop needs a location under the pointer that is not part of the range being moved.
     */
    private boolean canDropTo(Location target) {
        if (target == null) return false;
		if (gameView.getSelection().isLocationInsideSelection(target))
		{
			return false;
		}
		return true;
	}

    private Location findLocation(int x, int y) {
        // The closest row is used even when the point is below the last row.
        javax.swing.tree.TreePath path = nodeTree.getClosestPathForLocation(x, y);
        java.awt.Rectangle b = nodeTree.getPathBounds(path);
        Location loc = (Location) path.getLastPathComponent();
        // The renderer is configured for that row's location so it can map the point within the
        // cell to a Location; the point is made cell-relative first, so a click at (120,45) on a
        // row whose bounds start at (20,38) is looked up at (100,7).
        NodeRenderer r = (NodeRenderer) renderer.getTreeCellRendererComponent(nodeTree, loc,
            false, false, false, 1, false);
        return r.getLocationFromPoint(x - b.x, y - b.y);
    }

    /**
     * Marks the current path as changed so that tree changes its display styling
     * accordingly.
     */
    void updateCurrentPath(java.util.List<Node> path, java.util.List<Node> oldPath)
    {
        // Builds the symmetric difference of the two paths: old [a,b,c] and new [a,b,d] give
        // {c,d}, the only nodes whose path styling changes.
        java.util.HashSet<Node> changed = new java.util.HashSet<Node>(path);
        if (oldPath != null)
        {
            java.util.Iterator<Node> iter = oldPath.iterator();
            while (iter.hasNext())
            {
                Node n = iter.next();
                if (changed.contains(n)) changed.remove(n);
                else changed.add(n);
            }
        }
        if (changed.isEmpty()) return;
        GameChangeEvent ch = new GameChangeEvent(game);
        // Only tree styling changes here, so the event is marked as not changing the board.
        ch.setBoardChanged(false);
        java.util.Iterator<Node> iter = changed.iterator();
        while (iter.hasNext())
        {
            ch.addModifiedLocation(iter.next());
        }
        model.gameModified(ch);
    }

    /**
     * Checks selected tree items and scrolls to them
     */
    void updateSelected() {
		checkRowHeight();
        javax.swing.tree.TreePath path = model.getPath(gameView.getCurrentLocation());
		nodeTree.makeVisible(path);
		int row = nodeTree.getRowForPath(path);
		java.awt.Rectangle rect = nodeTree.getVisibleRect();
		int startRow = nodeTree.getClosestRowForLocation(0, rect.y);
		int endRow = nodeTree.getClosestRowForLocation(0, rect.y + rect.height);
		// Margin in rows to keep around the current row: with rows 10 to 30 visible, (30-10-1)/3 =
		// 6, capped at 3.
		int limit = Math.min(3, (endRow-startRow-1)/3);
		// Maximum space to leave above and below a location
		if (limit < 1) 
		{
		  // With fewer than four visible rows there is no room for a margin, so only the row
		  // itself is scrolled into view.
		  nodeTree.scrollRowToVisible(row);
		}
		else if (row < startRow + limit)
		{
		  // Near the top the row three above is brought into view, otherwise the row three below,
		  // clamped to the first and last rows.
		  nodeTree.scrollRowToVisible(Math.max(row-limit, 0));
		}
		else
		{
		  nodeTree.scrollRowToVisible(Math.min(row+limit, nodeTree.getRowCount()-1));
		}

		Location l = null;
		java.util.HashSet<Location> selSet =
			new java.util.HashSet<Location>(gameView.getSelection().getLocationSet());
		// Nothing to repaint when the selection set is unchanged since the last call.
		if (selectedLocations.equals(selSet)) return;
		java.util.HashSet<Location> changedSet = new java.util.HashSet<Location>(selSet);
		changedSet.removeAll(selectedLocations);
		selectedLocations.removeAll(selSet);
		// changedSet ends up as the symmetric difference: old {A,B} and new {B,C} give {A,C}, the
		// only rows whose highlight changes.
		changedSet.addAll(selectedLocations);
		selectedLocations = selSet;

		GameChangeEvent ch = new GameChangeEvent(game);
		ch.setBoardChanged(true);
		java.util.Iterator<Location> iter = changedSet.iterator();
		while (iter.hasNext())
		{
		  l = iter.next();
		  ch.addModifiedLocation(l);
		}
		model.gameModified(ch);
    }

	/**
	 * Each reload installs a new FilterTreeModel, dropping the expansion state of the old one,
	 * then scrolls to the current location and reapplies the selection.
	 */
	public void reloadTree()
	{
		Game g = getGame();
		if (g != null)
		{
			model = new FilterTreeModel(g);
			nodeTree.setModel(model);
			updateSelected();
		}
	}
 
    /**
     * Serves as the renderer's diagram source, registered in the constructor; returns null until a
     * view is set.
     */
    public Diagram getCurrentDiagram() {
    	if (gameView == null) return null;
        return gameView.getCurrentDiagram();
    }
    
    public Game getGame() {
    	if (gameView == null) return null;
        return gameView.getGame();
    }


    // Variables declaration - do not modify
    private javax.swing.JScrollPane treeScroll;
    private javax.swing.JTree nodeTree;
    // End of variables declaration

}
