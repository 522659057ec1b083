/*
 * Tests two screens built directly, without their dialogs: a language list panel and a selection
 * board. The language test sets a locale, makes the panel rebuild its list through its own button,
 * and checks that the chosen locale is still reported. The board test paints the board once
 * off-screen, then sends synthetic press-drag-release gestures and checks which points end up
 * selected.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import alromex.gui.setting.LanguageSelectionPanel;
import alromex.gui.view.SelectBoard;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Locale;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.selection.UserSelection;

import org.junit.jupiter.api.Test;

/** Screens of settings dialogs and wizards that this version does not open. */
class DialogScreensTest {
    @Test
    void languageChoiceSurvivesListChanges() throws Exception {
        LanguageSelectionPanel panel = new LanguageSelectionPanel();
        panel.putNewValue(Locale.JAPAN);
        assertEquals(Locale.JAPAN, panel.getSelectedLocale(), "a locale the list lacks is kept");
        // The panel sits in a frame for the whole test, and the frame is disposed at the end.
        JFrame frame = new JFrame();
        frame.add(panel);
        showAll(panel);
        panel.putNewValue(Locale.GERMANY);
        showAll(panel);
        assertEquals(Locale.GERMANY, panel.getSelectedLocale(), "show all keeps the choice");
        frame.dispose();
    }

    /**
     * Clicks the panel's direct-child button on the event thread. It then polls up to 100 times at
     * 50 ms, about five seconds, until the list's model object changes, since the rebuilt list may
     * arrive later. The closing empty invokeAndWait lets event-thread work queued by the rebuild
     * finish before the caller reads the choice.
     */
    private static void showAll(LanguageSelectionPanel panel) throws Exception {
        JList<?> list = EditorTest.find(panel, JList.class).get(0);
        ListModel<?> old = list.getModel();
        // The filter on getParent() == panel skips buttons nested deeper inside the panel.
        JButton show = EditorTest.find(panel, JButton.class).stream().filter(b -> b.getParent() == panel).findFirst().get();
        SwingUtilities.invokeAndWait(show::doClick);
        for (int ct = 0; ct < 100 && list.getModel() == old; ct++)
            Thread.sleep(50);
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    void pressOnTheGhostBoardSelectsNothing() {
        SelectBoard board = new SelectBoard();
        board.setSelection(new UserSelection());
        board.setDiagram(new GameView().getCurrentDiagram());
        board.setSize(400, 400);
        // Painting once on an off-screen image of the board's size lays the board out before
        // getMetrics is used below.
        board.paint(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).createGraphics());
        // Walks x from 0 along y = 200 until that pixel maps to point (3, 9). The loop has no
        // upper bound, so it relies on that point lying on this row.
        int x = 0;
        while (board.getMetrics().findPosition(x, 200) != BoardPosition.getPosition(3, 9))
            x++;
        // The first gesture presses on (3, 9) and drags 40 pixels down. The second starts at x = 1
        // on the same row. The assertion expects only (3, 9) selected, so the second gesture must
        // add nothing.
        press(board, x, 200, 200);
        press(board, 1, 200, 240);
        assertEquals(Set.of(BoardPosition.getPosition(3, 9)), Set.copyOf(board.getSelection().getArea().getPointSet()));
    }

    /** A press at (x, y), dragged to (x, toY) and released there. */
    private static void press(SelectBoard board, int x, int y, int toY) {
        // Sends press, drag and release in that order with button 1, click count 1 and no
        // modifiers. Only the press uses y; drag and release both use toY, so the drag is one
        // jump.
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED })
            board.dispatchEvent(new MouseEvent(board, id, 0, 0, x, id == MouseEvent.MOUSE_PRESSED ? y : toY, 1, false,
                MouseEvent.BUTTON1));
    }
}
