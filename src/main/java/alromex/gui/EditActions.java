/*
 * Builds every editing action of a game view once, keeps them by name, and keeps their enabled and
 * selected states in step with the view. setGameView moves three listeners from the old view and
 * game to the new ones. Cursor moves and game modifications call updateStatus, and changes of the
 * board edit mode call selectModes. Actions read the gameView and game fields when they run, so
 * they follow a rebinding without being rebuilt. The 52 variation actions can be looked up by
 * name, but status updates skip them.
 */
package alromex.gui;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.ButtonModel;
import javax.swing.JToggleButton;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.text.SgfTextUtil;
import net.alromex.sgf.view.GameCursorListener;

/**
 * The editing actions of one game view, by name. Each action's texts and icon come from the
 * ACTION_name_ keys of the text bundle. The enabled states follow the view's current node.
 */
public class EditActions {
    /**
     * Navigation; index 0 goes one node forward and index 1 one node back.
     */
    public static final String[] ACTION_GOTO = {"GOTO_NEXT", "GOTO_BACK", "GOTO_NEXT_FAST",
        "GOTO_BACK_FAST", "GOTO_START", "GOTO_END", "GOTO_VARIATION_PREV", "GOTO_VARIATION_NEXT"};
    /** View modes, indexed by GuiSettings.getDefaultViewMode. */
    public static final String[] ACTION_SET_VIEW = {"SET_VIEW_NORMAL", "SET_VIEW_DIAGRAM"};
    /** Edit mode actions; EDIT_MODES holds the GameView edit mode of each. */
    public static final String[] ACTION_SET_MODE = {"SET_MODE_MOVE", "SET_MODE_SETUP_BLACK",
        "SET_MODE_SETUP_WHITE", "SET_MODE_MARK_LABEL", "SET_MODE_MARK_X", "SET_MODE_MARK_CIRCLE",
        "SET_MODE_MARK_TRIANGLE", "SET_MODE_MARK_SQUARE", "SET_MODE_TERRITORY_BLACK",
        "SET_MODE_TERRITORY_WHITE"};
    /**
     * Paired with ACTION_SET_MODE by index: the constructor reads EDIT_MODES at each index of
     * ACTION_SET_MODE, so both arrays must keep the same length and order.
     */
    public static final int[] EDIT_MODES = {GameView.EDITMODE_MOVE, GameView.EDITSUB_SETUP_SETBLACK,
        GameView.EDITSUB_SETUP_SETWHITE, GameView.EDITSUB_MARK_LABEL, GameView.EDITSUB_MARK_X,
        GameView.EDITSUB_MARK_CIRCLE, GameView.EDITSUB_MARK_TRIANGEL, GameView.EDITSUB_MARK_SQUARE,
        GameView.EDITSUB_TERRITORY_BLACK, GameView.EDITSUB_TERRITORY_WHITE};
    /** Nodes that the fast GOTO actions step. */
    private static final int FAST_STEPS = 10;

    /**
     * Keyed by getName; adding a second action with the same name replaces the map entry, but both
     * stay in shown.
     */
    private final HashMap<String, ActionBase> actions = new HashMap<>();
    /** Actions whose enabled state is updated on every change; not the variation keys. */
    private final List<ActionBase> shown = new ArrayList<>();
    /**
     * Null until setGameView; GotoAction.canDo checks for null before using it.
     */
    private GameView gameView;
    /**
     * Kept apart from the view, so the game listener can be removed from the old game when the
     * view changes games.
     */
    private Game game;
    /**
     * Starts false; only the SET_AUTOVAR_MODE action flips it.
     */
    private boolean autoVariation;
    /**
     * Starts at 0, the index of SET_VIEW_NORMAL; only ViewAction changes it.
     */
    private int viewMode;

    private final GameCursorListener cursorListener = new GameCursorListener() {
        @Override
        public void gameChanged(Game oldGame) {
            // The view now shows another game, so the game listener moves to it and the statuses
            // are refreshed.
            setGame(gameView.getGame());
        }

        @Override
        public void currentNodeChanged(Node oldNode, Node newNode) {
            updateStatus();
        }

        @Override
        public void currentPathChanged(List<Node> oldPath, List<Node> newPath) {
            updateStatus();
        }
    };

    private final GameChangeListener gameListener = new GameChangeListener() {
        @Override
        public void gameModified(GameChangeEvent evt) {
            updateStatus();
        }
    };

    private final GameViewChangeListener viewListener = new GameViewChangeListener() {
        @Override
        public void boardOptionsChanged() {
        }

        @Override
        public void boardEditModeChanged(int newBoardEditMode) {
            // Keeps the mode toggles in step when the edit mode changes through the view rather
            // than through a ModeAction.
            selectModes();
        }
    };

    public EditActions() {
        // Each target supplier runs in canDo as well as in doIt, so it is evaluated against the
        // view as it is at that moment.
        add(new GotoAction(ACTION_GOTO[0], () -> gameView.gotoNextCurrentNode(1, false)));
        add(new GotoAction(ACTION_GOTO[1], () -> gameView.gotoBackCurrentNode(1, false)));
        add(new GotoAction(ACTION_GOTO[2], () -> gameView.gotoNextCurrentNode(FAST_STEPS, true)));
        add(new GotoAction(ACTION_GOTO[3], () -> gameView.gotoBackCurrentNode(FAST_STEPS, true)));
        // The step count is the length of the current path; on a path of 120 nodes, 120 steps back
        // are asked for.
        add(new GotoAction(ACTION_GOTO[4],
            () -> gameView.gotoBackCurrentNode(gameView.getCurrentPath().size(), true)));
        add(new GotoAction(ACTION_GOTO[5],
            () -> gameView.gotoNextCurrentNode(gameView.getCurrentPath().size(), true)));
        add(new GotoAction(ACTION_GOTO[6], () -> gameView.gotoChangeVariationPrev()));
        add(new GotoAction(ACTION_GOTO[7], () -> gameView.gotoChangeVariationNext()));
        // Makes one down and one up action for each of the 26 labels from variation2Char; put goes
        // straight into the map, so they are not in shown and are never refreshed by updateStatus.
        for (int ct = 0; ct < 26; ct++) {
            String lbl = SgfTextUtil.variation2Char(ct);
            actions.put("GOTO_VARIATION_DOWN_NRO_" + lbl,
                new VariationAction("GOTO_VARIATION_DOWN_NRO_" + lbl, ct, true));
            actions.put("GOTO_VARIATION_UP_NRO_" + lbl,
                new VariationAction("GOTO_VARIATION_UP_NRO_" + lbl, ct, false));
        }
        for (int ct = 0; ct < ACTION_SET_MODE.length; ct++) {
            add(new ModeAction(ACTION_SET_MODE[ct], EDIT_MODES[ct]));
        }
        for (int ct = 0; ct < ACTION_SET_VIEW.length; ct++) {
            // ct is both the index into ACTION_SET_VIEW and the view mode the action stores.
            add(new ViewAction(ACTION_SET_VIEW[ct], ct));
        }
        add(new ToggleAction("SET_AUTOVAR_MODE") {
            @Override
            public void doIt(ActionEvent e) {
                // Flips the flag, then sets the shared model so each button shows the new state.
                autoVariation = !autoVariation;
                select(autoVariation);
            }
        });
        add(new ActionBase("STOP_EDIT") {
            @Override
            public void doIt(ActionEvent e) {
                gameView.fireStopEditEvent();
            }
        });
        add(new ActionBase("SEARCH_GAMES") {
            @Override
            public void doIt(ActionEvent e) {
                GameSearch.start(gameView);
            }

            @Override
            public boolean canDo() {
                // Enabled only while GameSearch finds a folder for the current game; game may be
                // null here.
                return GameSearch.getFolder(game) != null;
            }
        });
        // Passing add lets the helper classes put their actions both in the map and in shown.
        EditingActions.addAll(this, this::add);
        add(new PrintAction(this));
        AnalysisActions.addAll(this, this::add);
    }

    private void add(ActionBase act) {
        actions.put(act.getName(), act);
        shown.add(act);
    }

    /**
     * The action of the name, or null.
     */
    public ActionBase getAction(String name) {
        return actions.get(name);
    }

    public GameView getGameView() {
        return gameView;
    }

    /**
     * Binds the actions to the view; they then work on its game and current node.
     */
    public void setGameView(GameView view) {
        // Removes the listeners from the old view first, so it no longer drives these actions.
        if (gameView != null) {
            gameView.removeChangeListener(cursorListener);
            gameView.removeGameViewChangeListener(viewListener);
        }
        gameView = view;
        if (gameView != null) {
            gameView.addChangeListener(cursorListener);
            gameView.addGameViewChangeListener(viewListener);
        }
        // setGame also moves the game listener and refreshes every status.
        setGame(gameView != null ? gameView.getGame() : null);
        // With no view, every mode toggle is deselected.
        selectModes();
    }

    private void setGame(Game g) {
        // Removes the listener from the old game, so its edits no longer refresh these actions.
        if (game != null) {
            game.removeGameChangeListener(gameListener);
        }
        game = g;
        if (game != null) {
            game.addGameChangeListener(gameListener);
        }
        updateStatus();
    }

    /**
     * True when new moves are added as variations (SET_AUTOVAR_MODE).
     */
    public boolean isAutoVariation() {
        return autoVariation;
    }

    /**
     * Index of the selected view mode, see ACTION_SET_VIEW.
     */
    public int getViewMode() {
        return viewMode;
    }

    /**
     * Brings the enabled state of the actions up to date.
     */
    public void updateStatus() {
        // Asks each action in shown to recompute its enabled state.
        for (ActionBase act : shown) {
            act.updateStatus();
        }
    }

    private void selectModes() {
        for (ActionBase act : shown) {
            if (act instanceof ModeAction) {
                ModeAction m = (ModeAction) act;
                // Compares the full board edit mode, so EDITSUB_MARK_X selects only the
                // SET_MODE_MARK_X toggle, not the other mark modes.
                m.select(gameView != null && gameView.getBoardEditMode() == m.mode);
            }
        }
    }

    /**
     * Action with a selected state, shown by toggle buttons that share its model.
     */
    private abstract class ToggleAction extends ActionBase {
        /**
         * One model per action, so every button that uses it shows the same selected state.
         */
        private final JToggleButton.ToggleButtonModel model = new JToggleButton.ToggleButtonModel();

        ToggleAction(String name) {
            super(name);
        }

        @Override
        public ButtonModel getModel() {
            return model;
        }

        void select(boolean selected) {
            model.setSelected(selected);
            updateButtonState();
        }
    }

    /**
     * Moves the current location to the target, and is enabled when there is one.
     */
    private class GotoAction extends ActionBase {
        private final Supplier<Location> target;

        GotoAction(String name, Supplier<Location> target) {
            super(name);
            this.target = target;
        }

        @Override
        public boolean canDo() {
            // Enabled only when the supplier finds a target from the current location.
            return gameView != null && gameView.getGame() != null && target.get() != null;
        }

        @Override
        public void doIt(ActionEvent e) {
            // The target is computed again here, so a change since the last canDo is picked up.
            gameView.setCurrentLocation(target.get());
        }
    }

    /**
     * Goes to the variation with the given label number: down into a variation of the current
     * node, or up to another variation of the previous node, i.e. an alternative to the current
     * move.
     */
    private class VariationAction extends GotoAction {
        VariationAction(String name, int inx, boolean down) {
            super(name, () -> {
                // Down starts from the current node; up starts from the node one step back.
                Node n = down ? gameView.getCurrentNode() : gameView.gotoBackCurrentNode(1, false);
                if (n == null) {
                    return null;
                }
                List<Node> vars = new ArrayList<>(game.getVariationPositions(n, 2).keySet());
                // A label beyond the count gives null and so disables the action; with 3
                // variations, index 3 (the fourth label) gives null.
                return inx < vars.size() ? vars.get(inx) : null;
            });
        }
    }

    private class ModeAction extends ToggleAction {
        private final int mode;

        ModeAction(String name, int mode) {
            super(name);
            this.mode = mode;
        }

        @Override
        public void doIt(ActionEvent e) {
            // After setting the mode, selectModes turns on only this action's toggle.
            gameView.setBoardEditMode(mode);
            selectModes();
        }
    }

    private class ViewAction extends ToggleAction {
        private final int inx;

        ViewAction(String name, int inx) {
            super(name);
            this.inx = inx;
        }

        @Override
        public void doIt(ActionEvent e) {
            // Stores the index both here and as the saved default view mode.
            viewMode = inx;
            GuiSettings.getGuiSettings().setDefaultViewMode(inx);
            for (String n : ACTION_SET_VIEW) {
                // Each name in ACTION_SET_VIEW was registered as a ViewAction in the constructor,
                // and only the one with this index stays selected.
                ViewAction v = (ViewAction) actions.get(n);
                v.select(v.inx == inx);
            }
        }
    }
}
