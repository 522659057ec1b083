/*
 * Builds a tool bar of icon-only buttons and binds them to actions owned by the current game view
 * and, optionally, by a file-operations object. The game-view buttons are created once, on the
 * first non-null setGameView, as groups in the order of names with a separator after each group.
 * The file buttons are created once, on the first non-null setFileOper, and are appended after
 * whatever the bar already holds, so the call order decides where they sit. Later calls keep the
 * buttons and only rebind them, by the same name strings, to the new owner's actions.
 */
package alromex.gui;

import alromex.gui.util.ButtonNoText;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

/**
 * This class combines all actions that work on the current game
 */

public class FunctionBar extends JToolBar {
    private static final Logger log = Logger.getLogger(FunctionBar.class.getName());

    private GameView gameView;
    private FileOperations fileOper;

    /**
     * One button array per group, parallel to names: funcs.get(i)[j] is bound to the action named
     * names.get(i)[j]; stays null until a game view is first set.
     */
    private java.util.List<JButton[]> funcs;

    private final java.util.List<String[]> names;
    /**
     * Parallel to fileName, one button per file action; null until file operations are first set.
     */
    private JButton[] fileFunc;

    private final String[] fileName;

    public GameView getGameView() {
        return gameView;
    }

    /**
     * Appends the button at the end of the bar; turning off request-focus keeps a mouse click from
     * moving keyboard focus onto the button.
     */
    void addButton(JButton b) {
        b.setBorder(new EmptyBorder(2, 2, 2, 2));
        b.setRequestFocusEnabled(false);
        add(b);
    }

    void setListener(ActionBase act, JButton b) {
        b.setAction(act);
        // The shortcut that the tool tip names works wherever the focus is in the window.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put((KeyStroke) act.getValue(Action.ACCELERATOR_KEY), act.getName());
        // The input map only yields the action name; this entry resolves that name to the action,
        // and a later rebind under the same name replaces the old owner's action.
        getActionMap().put(act.getName(), act);
    }

    /**
     * Register a new GameView.
     *
     * @param newGameView
     */
    public void setGameView(GameView newGameView) {
        GameView oldGameView = gameView;
        gameView = newGameView;
        // Only unbinds when an earlier view was set; funcs was built at that time, so it is
        // non-null here.
        if (oldGameView != null) {
            for (int ct = 0; ct < funcs.size(); ct++) {
                JButton[] grp = funcs.get(ct);
                for (int cg = 0; cg < grp.length; cg++) {
                    ActionBase act = oldGameView.getActions().getAction(names.get(ct)[cg]);
                    grp[cg].removeActionListener(act);
                }
            }
        }
        if (gameView != null) {
            EditActions ea = gameView.getActions();
            // Buttons are created only once and later views reuse them, so the bar does not grow
            // on every swap; a separator follows every group, the last one included.
            if (funcs == null) {
                funcs = new ArrayList<>();
                for (int ct = 0; ct < names.size(); ct++) {
                    String[] grp = names.get(ct);
                    JButton[] buttons = new JButton[grp.length];
                    funcs.add(buttons);
                    for (int cg = 0; cg < grp.length; cg++) {
                        JButton b = new ButtonNoText();
                        buttons[cg] = b;
                        addButton(b);
                    }
                    addSeparator();
                }
            }
            for (int ct = 0; ct < names.size(); ct++) {
                String[] grp = names.get(ct);
                for (int cg = 0; cg < grp.length; cg++) {
                    setListener(ea.getAction(grp[cg]), funcs.get(ct)[cg]);
                }
            }
            reloadIcon();
        }
    }

    /**
     * Get file operations.
     *
     * @return
     */
    public FileOperations getFileOper() {
        return fileOper;
    }

    /**
     * Set the file operations. By default, this is null and no file
     * operations are supported.
     *
     * @param newFileOper
     */
    public void setFileOper(FileOperations newFileOper) {
        FileOperations oldFileOper = fileOper;
        fileOper = newFileOper;
        if (oldFileOper != null) {
            for (int ct = 0; ct < fileFunc.length; ct++) {
                ActionBase act = oldFileOper.getAction(fileName[ct]);
                fileFunc[ct].removeActionListener(act);
            }
        }
        if (fileOper != null) {
            if (fileFunc == null) {
                fileFunc = new JButton[fileName.length];
                for (int ct = 0; ct < fileName.length; ct++) {
                    JButton b = new ButtonNoText();
                    fileFunc[ct] = b;
                    addButton(b);
                }
            }
            for (int ct = 0; ct < fileFunc.length; ct++) {
                setListener(fileOper.getAction(fileName[ct]), fileFunc[ct]);
            }
        }
    }

    /**
     * Reload icons. Locale has changed or various settings that require
     * icon reload have changed.
     */
    public void reloadIcon() {
        // Needs a non-null game view, and funcs must already be built; the file buttons are
        // reloaded only while file operations are set. Icons are reloaded on the shared actions,
        // not on the buttons.
        EditActions ea = gameView.getActions();
        for (int ck = 0; ck < funcs.size(); ck++) {
            for (int ct = 0; ct < funcs.get(ck).length; ct++) {
                ActionBase act = ea.getAction(names.get(ck)[ct]);
                act.loadIcon();
            }
        }
        // The null check sits in the loop condition, so with no file operations the body never
        // runs and fileFunc is not read.
        for (int ct = 0; fileOper != null && ct < fileFunc.length; ct++) {
            ActionBase act = fileOper.getAction(fileName[ct]);
            act.loadIcon();
        }
    }

    public FunctionBar() {
        setName(Utilities.getString("TOOLBAR_FUNCTION_CAP"));
        fileName = new String[]{"NEW_FILE", "OPEN_FILE", "SAVE_FILE", "SAVE_FILE_AS"};
        String[] printName = new String[]{"PRINT"};
        String[] undoRedoName = new String[]{"UNDO", "REDO"};
        String[] aiName = new String[]{"SCORE_TERRITORY_AUTO", "ANALYSE_POSITIONS_AUTO"};
        String[] modesName = new String[]{"SET_AUTOVAR_MODE"};
        String[] addName = new String[]{"ADD_PRINT_BREAK_BEFORE", "ADD_VARIATION_AFTER"};
        String[] deleteName = new String[]{"DELETE_MOVE", "DELETE_MARKUP"};
        String[] searchName = new String[]{"SEARCH_GAMES"};
        // The list order is the group and button order on the bar; the file names are kept apart
        // because their buttons are added only when file operations are set.
        names = List.of(printName, EditActions.ACTION_GOTO, 
                undoRedoName, 
                modesName, aiName, addName, deleteName, searchName);
    }
}

// eof
