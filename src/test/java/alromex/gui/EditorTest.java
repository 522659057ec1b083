/*
 * Opens the full editor window through FrameManager and checks its parts, saving, reopening,
 * shortcuts and navigation. editor runs each test body inside one invokeAndWait on the event
 * thread. It passes the file operations from the window's FunctionBar, the GameView of its
 * EditingPane, and the window itself. find walks the component tree to collect parts by class, and
 * every window is disposed after each test. The shared record has a commented root, three
 * main-line moves, then two variations that each end in a commented node.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import alromex.gui.editField.EditSGFField;
import alromex.gui.setting.PropertySettingStorage;
import alromex.gui.editor.AnalysisPanel;
import alromex.gui.editor.GameInfoPanel;
import alromex.gui.editor.StatusPanel;
import alromex.gui.editor.TerritoryCountPanel;
import alromex.gui.editor.TextEdit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import net.alromex.sgf.Node;
import net.alromex.sgf.text.SgfTextUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The editor window as FrameManager joins it (the start class's window). */
class EditorTest {
    /**
     * W[aa] in the corner has liberties ab and ba. B[ba] and then B[ab] in the first variation
     * take both, so the node commented Capture removes it.
     */
    static final String SGF = "(;GM[1]FF[4]SZ[19]PB[Anna]PW[Bert]KM[6.5]RE[W+R]C[Start]"
        + ";B[pd];W[aa];B[ba](;W[dd];B[ab]C[Capture])(;W[dp]C[Other]))";

    static {
        // Runs once when the class loads, before any test, so later reads of user.home in this JVM
        // see the temporary directory instead of the real home.
        System.setProperty("user.home", System.getProperty("java.io.tmpdir"));
    }

    @TempDir
    Path dir;

    @AfterEach
    void close() throws Exception {
        // Disposing on the event thread closes the editor and any window a test opened, such as
        // the search window.
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }

    interface Body {
        void run(FileOperations ops, GameView view, Container win) throws Exception;
    }

    /** Opens the editor window on file (null: an empty game) and runs body on the event thread. */
    static void editor(File file, Body body) throws Exception {
        // The array carries a checked exception out of the Runnable, which cannot throw one.
        // Errors such as failed assertions are not caught here, so invokeAndWait wraps them in an
        // InvocationTargetException instead.
        Exception[] err = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            Window win = FrameManager.getFrameManager().openFrame(file);
            try {
                body.run(find(win, FunctionBar.class).get(0).getFileOper(),
                    find(win, EditingPane.class).get(0).getGameView(), win);
            } catch (Exception e) {
                err[0] = e;
            }
        });
        if (err[0] != null)
            throw err[0];
    }

    /**
     * Pre-order walk that includes c itself when it matches and returns an empty list when nothing
     * does. Callers that use get(0) then fail with IndexOutOfBoundsException.
     */
    static <T> List<T> find(Component c, Class<T> cl) {
        List<T> res = new ArrayList<>();
        if (cl.isInstance(c))
            res.add(cl.cast(c));
        if (c instanceof Container)
            for (Component ch : ((Container) c).getComponents())
                res.addAll(find(ch, cl));
        return res;
    }

    File record() throws Exception {
        return Files.writeString(dir.resolve("game.sgf"), SGF).toFile();
    }

    @Test
    void startShowsEveryPart() throws Exception {
        editor(record(), (ops, view, win) -> {
            // Each listed part must appear exactly once in the window.
            for (Class<?> cl : new Class<?>[] { FunctionBar.class, EditModeBar.class, GameInfoPanel.class,
                ScreenBoard.class, ExceptionPane.class, DetailPane.class, StatusPanel.class,
                AnalysisPanel.class, TerritoryCountPanel.class, TextEdit.class, TreePane.class })
                assertEquals(1, find(win, cl).size(), cl.getName());
            assertTrue(find(win, EditSGFField.class).stream().anyMatch(f -> f.getText().equals("Anna")));
            assertEquals("Start", find(win, TextEdit.class).get(0).getText());
            // Opening the window is expected to have stored a value under this layout key.
            assertNotNull(UserSettings.getSettings().getString("alromex.gui.editPanel.top", null));
        });
        // With a null file, the editor starts on an empty game of size 19.
        editor(null, (ops, view, win) -> assertEquals(19, view.getGame().getXSize()));
    }

    @Test
    void barWithoutFileOperationsShowsIcons() {
        GameView view = new GameView();
        assertNotNull(view.getActions().getAction("UNDO").getValue(Action.LARGE_ICON_KEY));
        FunctionBar bar = new FunctionBar();
        bar.setGameView(view);
        assertEquals(view, bar.getGameView());
    }

    @Test
    void emptyWordListReadsBackEmpty() {
        PropertySettingStorage store = new PropertySettingStorage();
        store.setWordList("words", List.of());
        // A stored empty list reads back empty and is not replaced by the default list.
        assertEquals(List.of(), store.getWordList("words", List.of("a")));
    }

    @Test
    void savedCopyReopensTheSame() throws Exception {
        File copy = dir.resolve("copy.sgf").toFile();
        File two = Files.writeString(dir.resolve("two.sgf"), SGF + "(;PB[Carl])").toFile();
        editor(record(), (ops, view, win) -> {
            // The SGF text is taken before saving so the reopened copy can be compared with it.
            // two.sgf holds two games, and the view then shows the first game's root comment.
            String sgf = ops.getSGFFile().getSGF();
            assertTrue(ops.saveFile(copy));
            ops.getAction("NEW_FILE").actionPerformed(null);
            assertEquals(null, view.getCurrentNode().getComment());
            assertTrue(ops.openFile(copy));
            assertEquals(sgf, ops.getSGFFile().getSGF());
            assertTrue(ops.openFile(two));
            assertEquals(2, ops.getSGFFile().getGameCount());
            assertEquals("Start", view.getCurrentNode().getComment());
        });
    }

    @Test
    void saveWritesTextStillBeingTyped() throws Exception {
        File f = record();
        editor(f, (ops, view, win) -> {
            // Neither edit is stopped explicitly, so each SAVE_FILE must pick up text still in the
            // editing component. The insert at offset 0 with a trailing space gives the joined
            // player name checked below.
            find(find(win, TextEdit.class).get(0), JTextArea.class).get(0).setText("Typed");
            ops.getAction("SAVE_FILE").actionPerformed(null);
            find(win, EditSGFField.class).stream().filter(t -> "PB".equals(t.getSgfId())).findFirst().get()
                .getDocument().insertString(0, "Carl ", null);
            ops.getAction("SAVE_FILE").actionPerformed(null);
            String sgf = Files.readString(f.toPath());
            assertTrue(sgf.contains("PB[Carl Anna]") && sgf.contains("C[Typed]"), sgf);
        });
    }

    @Test
    void shortcutsWorkWhereverTheFocusIs() throws Exception {
        editor(record(), (ops, view, win) -> {
            JTextArea comment = find(find(win, TextEdit.class).get(0), JTextArea.class).get(0);
            // processKeyBindings treats Ctrl+N as pressed with the comment area focused. A current
            // node without a comment then shows that a new file was opened.
            SwingUtilities.processKeyBindings(new KeyEvent(comment, KeyEvent.KEY_PRESSED, 0,
                InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_N, KeyEvent.CHAR_UNDEFINED));
            assertEquals(null, view.getCurrentNode().getComment());
        });
    }

    @Test
    void keysButtonsAndTreeMoveTheCurrentNode() throws Exception {
        editor(record(), (ops, view, win) -> {
            EditingPane pane = find(win, EditingPane.class).get(0);
            StatusPanel status = find(win, StatusPanel.class).get(0);
            // Five steps forward go from the root down the first variation to the node commented
            // Capture.
            for (int ct = 0; ct < 5; ct++)
                key(pane, ' ');
            assertEquals("Capture", find(win, TextEdit.class).get(0).getText());
            assertTrue(status.getStatusText().contains("Black 1"), status.getStatusText());
            // Two steps back reach the last main-line move. The lower-cased character for
            // variation 1 then takes the second variation, whose node holds the comment Other.
            key(pane, '-');
            key(pane, '-');
            key(pane, SgfTextUtil.variation2Char(1).toLowerCase().charAt(0));
            assertEquals("Other", view.getCurrentNode().getComment());
            view.getActions().getAction(EditActions.ACTION_GOTO[1]).actionPerformed(null);
            // The node reached by one ACTION_GOTO[1] is recorded, and the tree click below must
            // select that same node again.
            Node third = view.getCurrentNode();
            view.getActions().getAction(EditActions.ACTION_GOTO[1]).actionPerformed(null);
            // A click on the third stone of the main row (the root node comes first).
            JTree tree = find(win, JTree.class).get(0);
            // validate lays out the tree so getPathBounds returns real row bounds.
            tree.validate();
            TreePath path = tree.getPathForRow(0);
            Rectangle b = tree.getPathBounds(path);
            // Tree cells are one move icon wide with the root first, so 3 icon widths plus 3
            // pixels lands inside the fourth cell, the third move.
            int x = b.x + 3 * GuiSettings.getGuiSettings().getMoveIconSize() + 3, y = b.y + 3;
            for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                tree.dispatchEvent(new MouseEvent(tree, id, 0, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            assertEquals(third, view.getCurrentNode());
        });
    }

    /**
     * Looks up the action bound to the typed character in the pane's focused-window input map and
     * runs it directly with a null event. A character with no binding fails the test.
     */
    static void key(JComponent pane, char ch) {
        Object name = pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke(ch));
        pane.getActionMap().get(name).actionPerformed(null);
    }
}
