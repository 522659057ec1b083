/*
 * Tests the PRINT action of a game view, which writes one single-page PDF for each diagram and
 * splits the game into diagrams at FG print breaks. The first PDF takes the chosen name, and the
 * later ones add a running number before ".pdf". The helpers split and moves turn each diagram
 * into a string of its numbered stones, so a split can be compared as plain text. One test changes
 * the board options' exception filter and puts it back in a finally block, so the change does not
 * outlast that test.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import alromex.gui.view.BoardOptions;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.view.Diagram;

/** PRINT: the game's diagrams written as PDF files. */
class PrintTest {
    /** Two print breaks; in the third diagram white 2 is taken by 5 and black fills its point at 7. */
    static final String SGF = "(;SZ[19];B[pd];W[dp];B[pp];FG[]W[dd];B[ji];W[cq];B[ij];FG[]W[jj];B[kj];W[qd];B[jk]"
        + ";W[pq];B[jj])";

    @TempDir
    Path dir;

    /**
     * Runs EditorTest's teardown after each test, because the first test opens its window through
     * EditorTest.editor.
     */
    @AfterEach
    void close() throws Exception {
        new EditorTest().close();
    }

    @Test
    void printWritesOneDocumentPerDiagram() throws Exception {
        File rec = Files.writeString(dir.resolve("game.sgf"), SGF).toFile();
        EditorTest.editor(rec, (ops, view, win) -> {
            ActionBase print = view.getActions().getAction("PRINT");
            assertTrue(print.isEnabled());
            ((PrintAction) print).write(dir.resolve("game.pdf").toFile());
            // The file sits under a directory "no" that does not exist, so the write fails with a
            // checked IOException.
            assertThrows(IOException.class, () -> ((PrintAction) print).write(dir.resolve("no/game.pdf").toFile()));
            // a file that cannot take the document: the failure reaches the caller
            File full = Files.createSymbolicLink(dir.resolve("full.pdf"), Path.of("/dev/full")).toFile();
            // The link lets the file be opened, but every write to /dev/full fails, and that
            // failure surfaces as an UncheckedIOException, not an IOException.
            assertThrows(UncheckedIOException.class, () -> ((PrintAction) print).write(full));
        });
        float[] heights = new float[3];
        for (int ct = 0; ct < 3; ct++)
            try (PDDocument doc = Loader.loadPDF(dir.resolve(ct == 0 ? "game.pdf" : "game" + (ct + 1) + ".pdf").toFile())) {
                assertEquals(1, doc.getNumberOfPages());
                heights[ct] = doc.getPage(0).getMediaBox().getHeight();
            }
        // Two breaks give three diagrams, so no fourth file is written.
        assertFalse(dir.resolve("game4.pdf").toFile().exists());
        assertEquals(heights[0], heights[1]);
        // The first two pages have the same height, and only the diagram with an exception note
        // grows taller.
        assertTrue(heights[2] > heights[0], "the note \"7 at 2\" under the board");
    }

    /** Numbered stones of the diagram, as "point number" in number order. */
    static String moves(Diagram d) {
        List<String> l = new ArrayList<>();
        // Visits every point of the diagram and keeps only stones that show a number, read with
        // the diagram's number offset applied.
        for (BoardPosition p : BoardPosition.getIterable(d, false)) {
            BoardItem item = d.getBoardItem(p);
            if (item.getStone() != null && item.isViewStoneNumber())
                l.add(p.toSGFPos() + item.getMoveNumber(d.getNumberOffset()));
        }
        // Sorts numerically on the text after the two-letter SGF point, so "dd2" sorts by 2 and a
        // "jk10" would still come after "ij5".
        l.sort(Comparator.comparingInt(s -> Integer.parseInt(s.substring(2))));
        return String.join(" ", l);
    }

    static List<String> split(String sgf) throws Exception {
        GameView view = new GameView();
        view.setGame(new SGFFile(sgf).getGame(0));
        List<String> l = new ArrayList<>();
        // Asks PRINT only for its diagrams, which gives the split without writing any file.
        for (Diagram d : ((PrintAction) view.getActions().getAction("PRINT")).diagrams())
            l.add(moves(d));
        return l;
    }

    @Test
    void printDiagramsTakeThePrintExceptionFilter() throws Exception {
        BoardOptions opt = UserSettings.getSettings().getBoardOptions();
        // With the filter set to (1, 0), the third diagram carries no exceptions, although it is
        // the one where black plays on white 2's point.
        opt.setExceptionFilter(1, 0);
        try {
            GameView view = new GameView();
            view.setGame(new SGFFile(SGF).getGame(0));
            assertTrue(((PrintAction) view.getActions().getAction("PRINT")).diagrams().get(2).getExceptions().isEmpty());
        } finally {
            opt.setExceptionFilter(1, -1);
        }
    }

    @Test
    void diagramsSplitAtPrintBreaks() throws Exception {
        // Each diagram numbers its stones anew, and in the third one black's jj, which fills white
        // 2's point, is not listed, because that stone shows no number.
        assertEquals(List.of("pd1 dp2 pp3", "dd2 ji3 cq4 ij5", "jj2 kj3 qd4 jk5 pq6"), split(SGF));
        // a break on the root gives no second root diagram; one in a variation prints its moves
        assertEquals(List.of("aa1 bb2", "cc1 dd2 gg3", "ee1 ff2"),
            split("(;SZ[9]FG[];B[aa];W[bb];FG[]B[cc];W[dd](;B[gg])(;FG[]B[ee];W[ff]))"));
        // A game with only a root still gives one diagram, and it has no numbered stones, which
        // makes one empty string.
        assertEquals(List.of(""), split("(;SZ[9])"));
    }
}
