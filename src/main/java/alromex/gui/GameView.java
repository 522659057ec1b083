/*
 * Holds one displayed game as a cursor together with the view state around it: an edit mode,
 * per-view actions, an optional parent frame and user settings, and the listeners told about
 * changes. Screen, print, preview and browse diagrams are configured from the global user and SGF
 * settings, with the generation set before the shared defaults are applied. Board selections made
 * by the user become sets of board objects in the inherited selection. The edit mode packs a mode
 * into bits 8 to 11 and a sub-mode into the low byte, and it drives the board edit filter and the
 * mouse cursor.
 */
package alromex.gui;

import alromex.gui.view.BoardOptions;
import alromex.platf.NativeFactory;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Game;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramCache;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.GameCursor;

/**
 * This class represents the current visual structure of a displayed game.
 * It contains a position in the game and additional options.
 */
public final class GameView extends GameCursor implements DiagramCache,
        StopEditListener {

    /**
     * A neutral GameView instance.
     */
    public static final GameView neutral;

    static {
        // Built while the class initialises, before the static cursor array declared below is
        // assigned, so the constructor must not touch editCursor.
        neutral = new GameView();
    }

    private final EditActions actions;
    private UserSettings userSettings;
    private Frame parent;
    private int boardEditMode;

    /**
     * Shared by all views and filled on first use by loadCursor; the index of each cursor is fixed
     * there and read back in getEditCursor.
     */
    private static final Cursor[] editCursor = new Cursor[13];

    public static final int EDITMODE_COUNT = 5;

    public static final int EDITMODE_NORMAL = 0;
    public static final int EDITMODE_MOVE = 256;
    public static final int EDITMODE_SETUP = 512;
    public static final int EDITMODE_MARK = 768;
    public static final int EDITMODE_TERRITORY = 1024;

    /**
     * Mode values use only these bits (0xF00) and sub-modes add a number in the low byte; for
     * example EDITSUB_MARK_CIRCLE is 771, which masks to 768 (EDITMODE_MARK) with sub-mode 3.
     */
    public static final int EDITMODE_MASK = 3840;

    /**
     * The first sub-mode of a mode has low byte 0 and so equals the bare mode:
     * EDITSUB_SETUP_SETBLACK is EDITMODE_SETUP and EDITSUB_TERRITORY_WHITE is EDITMODE_TERRITORY.
     */
    public static final int EDITSUB_SETUP_SETBLACK = 512;
    public static final int EDITSUB_SETUP_SETWHITE = 513;

    public static final int EDITSUB_MARK_LABEL = 769;
    public static final int EDITSUB_MARK_X = 770;
    public static final int EDITSUB_MARK_CIRCLE = 771;
    public static final int EDITSUB_MARK_TRIANGEL = 772;
    public static final int EDITSUB_MARK_SQUARE = 773;

    public static final int EDITSUB_TERRITORY_WHITE = 1024;
    public static final int EDITSUB_TERRITORY_BLACK = 1025;

    public static final int EDITSUB_MASK = 255;

    private final UserSettingsListener userSettingsListener = new UserSettingsListener();
    private final java.util.List<GameViewChangeListener> gameViewListeners = new ArrayList<>();

    /**
     * Registered on the current user settings by setUserSettings; only the boardOptions property
     * triggers a regeneration and a boardOptionsChanged call to each view listener.
     */
    class UserSettingsListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("boardOptions")) {
                updateGeneration(null);
                for (GameViewChangeListener l : gameViewListeners) {
                    l.boardOptionsChanged();
                }
            }
        }
    }

    /**
     * Starts from the global settings, not the userSettings field, which stays null until
     * setUserSettings is called; the view begins with a new 19 by 19 game and its own EditActions
     * bound back to this view.
     */
    public GameView() {
        super();
        UserSettings set = UserSettings.getSettings();
        generation = set.getDiagramGeneration(DiagramGeneration.DIAGRAM_GEN_GAME);
        elements = set.getDiagramElements(0);
        setGame(new Game(19, 19));
        actions = new EditActions();
        actions.setGameView(this);
    }

    @Override
    public void configureDefault(Diagram d) {
        UserSettings set = UserSettings.getSettings();
        BoardOptions opt = set.getBoardOptions();
        d.setExceptionFilter(opt.getExceptionFilter(
                d.getGeneration().isPrintGeneration() ? 1 : 0));
        d.setLabelSequence(opt.getLabelSequence());
    }

    @Override
    public void configurePrintDefault(Diagram d) {
        UserSettings set = UserSettings.getSettings();
        // The generation is set before configureDefault, which picks the print exception filter
        // from it.
        d.setGeneration(set.getDiagramGeneration(DiagramGeneration.DIAGRAM_GEN_PRINT));
        d.setElements(SGFSettings.getSGFSettings().
                getDefaultFigureElementsCopy());
        configureDefault(d);
    }

    @Override
    public void configurePreviewDefault(Diagram d) {
        UserSettings set = UserSettings.getSettings();
        d.setGeneration(set.getDiagramGeneration(DiagramGeneration.DIAGRAM_GEN_PRINT_PREVIEW));
        d.setElements(SGFSettings.getSGFSettings().
                getDefaultFigureElementsCopy());
        configureDefault(d);
    }

    @Override
    public void configureDiagram(Diagram d) {
        configureDefault(d);
    }

    /**
     * Create a diagram for browsing portions of a game. This diagram is
     * suitable for comments for example.
     *
     * @param g
     * @param startNode
     * @param endNode
     * @return
     */
    public Diagram getBrowseDiagram(Game g, Node startNode, Node endNode) {
        SGFSettings sgfSet = SGFSettings.getSGFSettings();
        // A browse diagram is a preview diagram over the default figure, with startNode and
        // endNode passed through.
        return getPreviewDiagram(g, sgfSet.getDefaultFigure(), false, startNode,
                endNode);
    }

    /**
     * Create a diagram suitable for printing. The current node is saved
     * as last node of the diagram. Thus all relevant information is
     * available to the print layout.
     *
     * @param includeNode This node is included in the diagram. It must be the
     * node itself or one of its children
     * @return
     */
    public Diagram getPrintDiagram(Node includeNode) {
        // Returns null when no game is loaded; getPrintDiagramPlain takes the same steps.
        if (getGame() == null) {
            return null;
        }
        return createPrintDiagram(getGame(), includeNode);
    }

    /**
     * Create a diagram suitable for printing. The current node is saved
     * as last node of the diagram.
     *
     * @param includeNode This node is included in the diagram. It must be the
     * node itself or one of its children
     * @return
     */
    public Diagram getPrintDiagramPlain(Node includeNode) {
        if (getGame() == null) {
            return null;
        }
        return createPrintDiagram(getGame(), includeNode);
    }

    /**
     * Get the diagram that is currently displayed on screen.
     *
     * @param displayPos
     * @return
     */
    public Diagram getDisplayedDiagram(BoardArea displayPos) {
        if (getGame() == null) {
            return null;
        }
        // Uses the view's own screen generation rather than a print one, and is generated at the
        // current node for the board area displayPos.
        Diagram d = createEmptyDiagram();
        d.setGeneration(getGeneration());
        d.setElements(SGFSettings.getSGFSettings().
                getDefaultFigureElementsCopy());
        generateCurrentDiagram(d, getCurrentNode(), displayPos);
        return d;
    }

    /**
     * Collects the board objects in area and either merges them into the selection or removes them
     * from it. Non-single areas first ask the game for objects in the area at the diagram's last
     * node; then each included cell of d's board adds its dimming, label, symbol, stone and
     * territory. The area must lie inside d's board, indexed x first, and each included cell must
     * hold a BoardItem. The HashSet drops duplicates, so the stored list has no repeats and no set
     * order.
     */
    private void userSelectedObjects(Diagram d, boolean add, BoardArea area) {
        HashSet<BoardObject> all = new HashSet<>();
        if (!area.isSingle()) {
            getGame().findObjectsInArea(d.getLastNode(), area, all);
        }
        BoardItem item[][] = d.getBoard();
        for (int cx = area.getLowX(); cx <= area.getHighX(); cx++) {
            for (int cy = area.getLowY(); cy <= area.getHighY(); cy++) {
                if (area.isIncluded(cx, cy)) {
                    BoardItem bi = item[cx][cy];

                    if (bi.getDimming() != null) {
                        all.add(bi.getDimming());
                    }

                    if (bi.getLabel() != null) {
                        all.add(bi.getLabel());
                    }

                    if (bi.getSymbol() != null) {
                        all.add(bi.getSymbol());
                    }

                    if (bi.getStone() != null) {
                        all.add(bi.getStone());
                    }

                    if (bi.getTerritory() != null) {
                        all.add(bi.getTerritory());
                    }
                }
            }
        }
        List<BoardObject> oldSel = getSelection().getObjects();
        if (add) {
            if (oldSel != null) {
                all.addAll(oldSel);
            }
        } else {
            // Removing from an empty selection leaves it as it is, not even set to an empty list.
            if (oldSel == null) {
                return;
            }
            HashSet<BoardObject> old = new HashSet<>(oldSel);
            old.removeAll(all);
            all = old;
        }
        getSelection().setObjects(new ArrayList<BoardObject>(all));
    }

    @Override
    public void userSelected(Location start, Location end) {
        // Automatic selection is off when all selected objects are to be shown and on otherwise,
        // set before the inherited handling runs.
        getSelection().setAutomaticSelection(
                !GuiSettings.getGuiSettings().isShowAllSelected());
        super.userSelected(start, end);
    }

    /**
     * Adds or removes the objects of area according to the result of merge, then marks the
     * selection as hand-made before firing, so listeners see it as non-automatic.
     */
    public void userSelected(Diagram d, boolean clearOld,
            BoardArea area, boolean single) {
        UserSelection sel = getSelection();
        if (clearOld) {
            sel.clearBoardSelection();
        }
        boolean add = sel.merge(area, single);
        userSelectedObjects(d, add, area);
        sel.setAutomaticSelection(false);
        sel.fireUserSelectionModified();
    }

    /**
     * Returns the area only for a hand-made selection that is large enough: without large
     * selections an area of size 11 gives null and one of size 12 is returned.
     */
    public BoardArea getUserSelectedArea() {
        if (getSelection().isAutomaticSelection()) {
            return null;
        }
        BoardArea area = getSelection().getArea();
        if (area == null || ((!getSelection().isLargeSelections()) &&
                area.size() < 12)) {
            return null;
        }
        return area;
    }

    public EditActions getActions() {
        return actions;
    }

    public Frame getParent() {
        return parent;
    }

    /**
     * Register a parent window.
     *
     * @param parent
     */
    public void setParent(Frame parent) {
        this.parent = parent;
    }

    public int getBoardEditMode() {
        return boardEditMode;
    }

    /**
     * Listeners are called only when the value really changes, in registration order, with the
     * full value including the sub-mode.
     */
    public void setBoardEditMode(int newBoardEditMode) {
        if (newBoardEditMode == boardEditMode) {
            return;
        }
        boardEditMode = newBoardEditMode;
        for (GameViewChangeListener l : gameViewListeners) {
            l.boardEditModeChanged(newBoardEditMode);
        }
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    /**
     * Moves the boardOptions listener from the old settings to the new, then regenerates and
     * notifies the listeners in every case, also when settings is null or unchanged.
     */
    public void setUserSettings(UserSettings settings) {
        UserSettings oldSettings = userSettings;
        userSettings = settings;
        if (oldSettings != null) {
            oldSettings.removePropertyChangeListener(userSettingsListener);
        }
        if (userSettings != null) {
            userSettings.addPropertyChangeListener(userSettingsListener);
        }
        updateGeneration(null);
        for (GameViewChangeListener l : gameViewListeners) {
            l.boardOptionsChanged();
        }
    }

    /**
     * Only the mode bits count, so every sub-mode maps to its mode's filter: 772 masks to 768 and
     * gives FILTER_MARK; normal mode, and any masked value not among the four modes, gives null.
     */
    public String[] getBoardEditFilter() {
        int mode = getBoardEditMode() & EDITMODE_MASK;
        if (mode == EDITMODE_NORMAL) {
            return null;
        }
        String[] type = null;
        if (EDITMODE_MOVE == mode) {
            type = BoardObject.FILTER_MOVE;
        } else if (EDITMODE_SETUP == mode) {
            type = BoardObject.FILTER_SETUP;
        } else if (EDITMODE_MARK == mode) {
            type = BoardObject.FILTER_MARK;
        } else if (EDITMODE_TERRITORY == mode) {
            type = BoardObject.FILTER_TERRITORY;
        }
        return type;
    }

    /**
     * The path is relative to this class's package, under cursor32; hx and hy set the hot spot and
     * txt names the cursor.
     */
    private Cursor getCursorResource(Dimension tsize, String res, int hx, int hy,
            String txt) {
        Toolkit kit = Toolkit.getDefaultToolkit();
        res = "cursor32/" + res;
        Image imag = kit.getImage(getClass().getResource(res));
        return kit.createCustomCursor(imag, new Point(hx, hy), txt);
    }

    /**
     * Create cursors, the first time that they are used.
     */
    private void loadCursor() {
        // Check and fill both run under the lock on the shared array, so only the first caller
        // loads; a non-null slot 0 marks the array as loaded.
        synchronized (editCursor) {
            if (editCursor[0] != null) {
                return;
            }
            Toolkit kit = Toolkit.getDefaultToolkit();
            Dimension cursorSize = kit.getBestCursorSize(32, 32);
            editCursor[0] = getCursorResource(cursorSize, "blackturn.gif", 10, 10,
                    "Black's turn");
            editCursor[1] = getCursorResource(cursorSize, "whiteturn.gif", 10, 10,
                    "Whites's turn");
            editCursor[2] = getCursorResource(cursorSize, "addchar.gif", 11, 11,
                    "Add Character");
            editCursor[3] = getCursorResource(cursorSize, "addlabel.gif", 11, 11,
                    "Add Label");
            editCursor[4] = getCursorResource(cursorSize, "editmove.gif", 2, 3,
                    "Add Moves");
            editCursor[5] = getCursorResource(cursorSize, "editchar.gif", 2, 3,
                    "Add Characters");
            editCursor[6] = getCursorResource(cursorSize, "editlabel.gif", 2, 3,
                    "Add Labels");
            editCursor[7] = getCursorResource(cursorSize, "addx.gif", 9, 9,
                    "Add X");
            editCursor[8] = getCursorResource(cursorSize, "addcircle.gif", 9, 9,
                    "Add Circle");
            editCursor[9] = getCursorResource(cursorSize, "addsquare.gif", 9, 9,
                    "Add Square");
            editCursor[10] = getCursorResource(cursorSize, "addtriangle.gif", 9, 9,
                    "Add Triangle");
            editCursor[11] = getCursorResource(cursorSize, "addterritoryblack.gif",
                    11, 11, "Add Black Territory");
            editCursor[12] = getCursorResource(cursorSize, "addterritorywhite.gif",
                    11, 11, "Add White Territory");
        }
    }

    public Cursor getEditCursor(boolean add) {
        loadCursor();
        // With this workaround active no cursor is returned, though the cursors have still been
        // loaded.
        if (NativeFactory.useWorkaround("nopointer")) {
            return null;
        }
        // Switches on the full value, so bare EDITMODE_MARK (768) or any unlisted sub-mode reaches
        // default and gives null; normal mode, and move mode while adding, leave the switch and
        // are decided below.
        switch (boardEditMode) {
            case EDITMODE_NORMAL: // Just fall through
                break;
            case EDITMODE_MOVE:
                if (!add) {
                    return editCursor[4];
                }
                break;

            case EDITSUB_SETUP_SETBLACK:
                if (!add) {
                    return editCursor[4];
                }
                return editCursor[0];

            case EDITSUB_SETUP_SETWHITE:
                if (!add) {
                    return editCursor[4];
                }
                return editCursor[1];

            case EDITSUB_MARK_LABEL:
                if (!add) {
                    return editCursor[6];
                }
                return editCursor[3];

            // The mark cases fall through one another: when adding, each returns its own cursor
            // before the next case; when not adding, all end in the triangle case and return null,
            // as for a circle with add false.
            case EDITSUB_MARK_X:
                if (add) {
                    return editCursor[7];
                }
                // Just fall through
            case EDITSUB_MARK_CIRCLE:
                if (add) {
                    return editCursor[8];
                }
                // Just fall through
            case EDITSUB_MARK_SQUARE:
                if (add) {
                    return editCursor[9];
                }
                // Just fall through
            case EDITSUB_MARK_TRIANGEL:
                if (add) {
                    return editCursor[10];
                }
                return null;

            // Same chaining as the marks: black territory falls into the white case and returns
            // null when not adding.
            case EDITSUB_TERRITORY_BLACK:
                if (add) {
                    return editCursor[11];
                }
                // Just fall through
            case EDITSUB_TERRITORY_WHITE:
                if (add) {
                    return editCursor[12];
                }
                return null;

            default:
                return null;
        }
        // Reached for normal mode, and for move mode while adding.
        if (!add) {
            return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        }
        // 1 = black to move, 2 = white to move
        if (getNextMoveColor() == 1) {
            return editCursor[0];
        } else if (getNextMoveColor() == 2) {
            return editCursor[1];
        }
        // Any other next-move colour gets the default cursor.
        return Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    /**
     * The list is a plain ArrayList, so a listener added twice is called twice, and one remove
     * takes out a single entry.
     */
    public synchronized void addGameViewChangeListener(GameViewChangeListener l) {
        gameViewListeners.add(l);
    }

    public synchronized void removeGameViewChangeListener(GameViewChangeListener l) {
        gameViewListeners.remove(l);
    }
}

// eof
