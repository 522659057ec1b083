/*
 * Drives the editor on a 9x9 game that ends after three moves, to check territory scoring, engine
 * analysis and the engine test dialog. Each test points the analysis settings at an executable
 * through engine, opens the file with open, and runs every GUI step on the Swing event thread
 * through edt. waitFor polls for results produced on other threads. scoreAndUndo is shared by the
 * scoring tests, with and without an engine, and checks the result against the fixed split of the
 * board. close disposes the editor, stops analysis and switches it off, so no setting carries over
 * into the next test.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.*;

import alromex.gui.analysis.AnalysisState;
import alromex.gui.editor.AnalysisPanel;
import alromex.gui.editor.TerritoryCountPanel;
import alromex.gui.setting.EngineTest;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.ValueTerritory;

/**
 * Territory estimate, engine analysis and engine test as the editor joins them, with the KataGo
 * stand-in of stubs/ as the engine.
 */
class AnalysisTest {
    /** Black owns columns a-c, White g-i; the rest of column e is open. */
    static final String SGF = "(;GM[1]FF[4]SZ[9]KM[6.5]AB[da][db][dc][dd][de][df][dg][dh][di]"
        + "AW[fa][fb][fc][fd][fe][ff][fg][fh][fi];B[ea];W[eb];B[ec])";
    /**
     * Relative to the working directory; its folder also holds the analysis.cfg that engine
     * configures.
     */
    static final File STAND_IN = new File("stubs/katago/katago");

    /**
     * A fresh directory for each test; it holds the game file and any generated script.
     */
    @TempDir
    Path dir;
    /**
     * Editor window kept by open, so the checks can search it for panels.
     */
    Container win;

    @AfterEach
    void close() throws Exception {
        new EditorTest().close();
        AnalysisState.stop();
        GuiSettings.getGuiSettings().setEnableAnalysis(false);
    }

    static void engine(String path) {
        GuiSettings gs = GuiSettings.getGuiSettings();
        gs.setEnableAnalysis(true);
        gs.setAnalysisPath(path);
        gs.setAnalysisConfig(new File(STAND_IN.getParentFile(), "analysis.cfg").getAbsolutePath());
        gs.setAnalysisIterations(100);
    }

    /** An engine that runs the given shell lines. */
    String script(String lines) throws Exception {
        // The file name is fixed, so a second call in one test overwrites the script. Lines may
        // exec the real engine and pass on its arguments with "$@". setExecutable must succeed, or
        // the settings would name a file that cannot be started as a program.
        Path f = Files.writeString(dir.resolve("engine"), "#!/bin/sh\n" + lines + "\n");
        assertTrue(f.toFile().setExecutable(true));
        return f.toString();
    }

    /**
     * A missing command line counts as empty, so a process whose details cannot be read never
     * matches.
     */
    static boolean engineRuns() {
        return ProcessHandle.current().descendants()
            .anyMatch(p -> p.isAlive() && p.info().commandLine().orElse("").contains("KataGoStandIn"));
    }

    /**
     * The result comes back through a one-element array, since the lambda cannot assign a local. A
     * checked exception is wrapped in IllegalStateException, which invokeAndWait rethrows inside
     * InvocationTargetException, so the test fails.
     */
    static <T> T edt(Callable<T> c) throws Exception {
        Object[] res = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                res[0] = c.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T t = (T) res[0];
        return t;
    }

    /**
     * The condition is checked before each 50 ms sleep, so one that is already true costs no wait.
     * Once 30 s have passed, the assertion fails.
     */
    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !edt(cond); Thread.sleep(50))
            assertTrue(System.currentTimeMillis() < end, "timed out");
    }

    /**
     * The callback keeps the view and window and jumps to the last node, after B[ec], where White
     * is to play.
     */
    GameView open() throws Exception {
        File f = Files.writeString(dir.resolve("end.sgf"), SGF).toFile();
        GameView[] v = new GameView[1];
        EditorTest.editor(f, (ops, view, w) -> {
            v[0] = view;
            win = w;
            view.getActions().getAction("GOTO_END").actionPerformed(null);
        });
        return v[0];
    }

    /** Presses SCORE_TERRITORY_AUTO at the last move; checks the marks, the count and UNDO. */
    void scoreAndUndo(GameView v) throws Exception {
        // The node is read in the same event-thread step as the press, so it is the node that was
        // scored.
        Node n = edt(() -> {
            v.getActions().getAction("SCORE_TERRITORY_AUTO").actionPerformed(null);
            return v.getCurrentNode();
        });
        // Scoring may finish on another thread, so poll until the territory value appears.
        waitFor(() -> n.getValueTerritory() != null);
        edt(() -> {
            ValueTerritory t = n.getValueTerritory();
            // Indexed by color, 1 for Black and 2 for White; slot 0 stays unused.
            int[] count = new int[3];
            for (BoardTerritory m : t.getObjects()) {
                count[m.getColor()]++;
                int x = m.getPosition().getX();
                // Columns 0-2 must be Black's and 6-8 White's; the stone columns 3 and 5 and the
                // open column 4 must have no marks.
                assertEquals(x < 4 ? 1 : 2, m.getColor(), m.toString());
                assertTrue(x < 3 || x > 5, m.toString());
            }
            // Each side owns three full columns of 9 points: 3 × 9 = 27.
            assertEquals(List.of(27, 27), List.of(count[1], count[2]));
            String title = EditorTest.find(win, TerritoryCountPanel.class).get(0).getTitle();
            assertTrue(title.contains("27"), title);
            v.getActions().getAction("UNDO").actionPerformed(null);
            assertNull(n.getValueTerritory());
            return null;
        });
    }

    @Test
    void scoreWithTheBuiltInSearch() throws Exception {
        scoreAndUndo(open());
    }

    @Test
    void scoreThroughTheEngine() throws Exception {
        engine(STAND_IN.getAbsolutePath());
        scoreAndUndo(open());
        assertTrue(engineRuns());
    }

    @Test
    void analysisFillsTheLineAndStopsWithTheWindow() throws Exception {
        engine(STAND_IN.getAbsolutePath());
        GameView v = open();
        List<Node> line = edt(() -> {
            v.getActions().getAction("ANALYSE_POSITIONS_AUTO").actionPerformed(null);
            // Indices 1 to 3 of the path, the three move nodes; the copy stays fixed while the
            // view moves on.
            return List.copyOf(v.getCurrentPath().subList(1, 4));
        });
        for (Node n : line)
            waitFor(() -> n.getValueMark() != null && n.getValueMark().getEvaluation() != null);
        edt(() -> {
            Node last = v.getCurrentNode();
            // White to move: Black's stand-in lead of 0.5 less komi is White's
            assertTrue(last.getValueMark().getNodeEval().getEvaluation().getWinrate() > 0.5f);
            assertTrue(EditorTest.find(win, AnalysisPanel.class).get(0).isVisible());
            // Takes the first point in the evaluation map. The diagram must show an evaluation
            // there, and at least two moves must follow from it.
            BoardPosition best = last.getValueMark().getEvaluation().keySet().iterator().next();
            assertNotNull(v.getCurrentDiagram().getBoardItem(best).getEvaluation());
            assertTrue(GameView.findAnalysisSeq(last, best).size() >= 2);
            return null;
        });
        assertTrue(engineRuns());
        // Closing the editor window must stop the engine process; the poll waits until no match is
        // left.
        EditorTest.editor(null, (ops, view, w) -> w.dispatchEvent(new WindowEvent((Window) w, WindowEvent.WINDOW_CLOSING)));
        waitFor(() -> !engineRuns());
    }

    @Test
    void scoreThroughAnEngineThatAlsoWritesOtherLines() throws Exception {
        // The script prints an error JSON line and a plain text line before it execs the engine,
        // so scoring must get past both.
        engine(script("echo '{\"error\":\"Could not parse json\"}'; echo 'KataGo starting'; exec "
            + STAND_IN.getAbsolutePath() + " \"$@\""));
        scoreAndUndo(open());
    }

    @Test
    void scoreCanBePressedAgainWhenTheEngineEnds() throws Exception {
        // This engine reads one request and exits without answering.
        engine(script("read request"));
        GameView v = open();
        ActionBase score = edt(() -> {
            ActionBase a = v.getActions().getAction("SCORE_TERRITORY_AUTO");
            a.actionPerformed(null);
            return a;
        });
        // The action must become usable again once the engine has ended, and the node stays
        // unscored.
        waitFor(score::canDo);
        assertNull(v.getCurrentNode().getValueTerritory());
    }

    @Test
    void missingEngineFileFallsBack() throws Exception {
        // A path to a file that is never created.
        engine(dir.resolve("none").toString());
        GameView v = open();
        edt(() -> {
            v.getActions().getAction("ANALYSE_POSITIONS_AUTO").actionPerformed(null);
            return null;
        });
        // Scoring still works without the engine, while the analysis press leaves no mark value.
        scoreAndUndo(v);
        assertNull(v.getCurrentNode().getValueMark());
    }

    /** Runs the engine test in its dialog body; returns the body's text. */
    static JTextArea engineTest() throws Exception {
        // The result text appears later, so callers poll the returned area.
        return edt(() -> {
            JDialog d = new JDialog();
            EngineTest t = new EngineTest(d);
            d.add(t);
            t.doTest();
            return EditorTest.find(t, JTextArea.class).get(0);
        });
    }

    @Test
    void engineTestReportsTheVersion() throws Exception {
        engine(STAND_IN.getAbsolutePath());
        JTextArea text = engineTest();
        waitFor(() -> text.getText().contains("katago version 0.0-stand-in"));
        assertFalse(text.getText().contains("Configuration"), text.getText());
    }

    @Test
    void engineTestReportsAnEngineThatEnds() throws Exception {
        // An engine that writes to standard error and exits with status 1.
        engine(script("echo 'cannot read the model' >&2; exit 1"));
        JTextArea text = engineTest();
        waitFor(() -> text.getText().contains("error"));
    }

    @Test
    void engineTestWithAnalysisOffSaysSoAndCloses() throws Exception {
        // engine is not called, so analysis stays off and the test must say so.
        JTextArea text = engineTest();
        waitFor(() -> text.getText().contains("error"));
        assertTrue(text.getText().contains("error analysis is not enabled"), text.getText());
        edt(() -> {
            // Presses the first button of the EngineTest panel that holds the text; the click must
            // not throw.
            EditorTest.find(SwingUtilities.getAncestorOfClass(EngineTest.class, text), JButton.class).get(0).doClick();
            return null;
        });
    }
}
