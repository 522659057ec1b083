/*
 * Tests game search at three levels: one pattern against one packed game, a database index built
 * from a folder of SGF files, and the search window opened from the editor. pattern builds a
 * SearchPatternBoard from a game's root and first moves plus an optional area. match packs another
 * game and returns the pattern's match, or null. search runs a database search over all indexed
 * games and returns sorted file:game@move strings. waitFor polls on the test thread while the
 * search window and the collector's reader thread work on their own.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.alromex.database.DbInstance;
import net.alromex.database.DbSearch;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.search.ResultIterator;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.EngineMatchPosition;
import net.alromex.sgf.search.engine.PackBoard;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SearchResult;
import net.alromex.sgf.search.postproc.ResultCollector;
import net.alromex.sgf.search.postproc.SearchListener;
import net.alromex.sgf.search.postproc.SearchSorter;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SEARCH_GAMES: index update, pattern matching and the search window. */
class GameSearchTest {
    static final String HEAD = "(;GM[1]FF[4]SZ[19]";
    /** After four moves: black D16 and D4, white Q4 and Q16. */
    static final String A = HEAD + "PB[Alice]PW[Bob];B[dd];W[pp];B[dp];W[pd];B[jj])";
    /**
     * OTHER_ORDER reaches the same two black and two white stones as A by its fourth move, in
     * another order. NOWHERE plays none of those four points.
     */
    static final String OTHER_ORDER = HEAD + "PB[Carol];B[dp];W[pd];B[dd];W[pp];B[qq])";
    static final String NOWHERE = HEAD + "PB[Erin];B[qd];W[dc];B[cp])";

    @TempDir
    Path dir;

    @AfterEach
    void close() throws Exception {
        // Reuses the editor test's cleanup so every window, including the search window, is
        // disposed.
        new EditorTest().close();
    }

    File write(String name, String sgf) throws Exception {
        Path p = dir.resolve(name);
        // Parent folders are created so names such as "sub/c.sgf" can be written.
        Files.createDirectories(p.getParent());
        return Files.writeString(p, sgf).toFile();
    }

    static SearchPatternBoard pattern(String sgf, int nodes, BoardArea area) throws Exception {
        Game g = new SGFFile(sgf).getGame(0);
        // subList(0, nodes + 1) includes the root, so nodes counts moves. pattern(A, 4, null)
        // takes the root and four moves, and a null area compares the whole board.
        return new SearchPatternBoard(g, g.getDynamicSequence(g.getRoot()).subList(0, nodes + 1), area);
    }

    static EngineMatchPosition match(SearchPatternBoard p, String sgf) throws Exception {
        PackedGame<GameIdentity> packed = new PackedGame<>(null);
        // Packing must succeed, or the match below would be made against an empty packed game.
        assertTrue(packed.packGame(new SGFFile(sgf).getGame(0), null, new PackBoard()));
        return p.match(packed);
    }

    /** Files, game numbers and moves that a database search finds, sorted. */
    static List<String> search(DbInstance db, SearchPatternBoard p) {
        SearchResult res = new SearchResult(p);
        // The cancel check always answers false, so the search runs over every game the connection
        // lists.
        new DbSearch(res, db, conn -> conn.getAllGames(null, true)).doSearch(() -> false);
        List<String> found = new ArrayList<>();
        ResultIterator iter = res.iterator();
        // Game numbers here count from 0, so the second game of two.sgf reads as 1.
        for (SearchMatchPosition m; (m = iter.next()) != null; )
            found.add(m.getGame().getFileName() + ":" + m.getGame().getGameNro() + "@" + m.getMoveNro());
        Collections.sort(found);
        return found;
    }

    @Test
    void searchWindowListsTheGamesHoldingThePositionAndOpensThem() throws Exception {
        File a = write("a.sgf", A);
        // Of these files, a.sgf, the second game of two.sgf and sub/c.sgf reach the position.
        // swapped.sgf has the colours exchanged and bad.sgf holds no game, which together give the
        // three results in the status text.
        write("two.sgf", NOWHERE + OTHER_ORDER);
        write("sub/c.sgf", HEAD + "PB[Gina];B[dd];W[pd];B[dp];W[pp])");
        write("swapped.sgf", HEAD + ";B[pp];W[dd];B[pd];W[dp])");
        write("bad.sgf", "no game here");
        EditorTest.editor(a, (ops, view, win) -> {
            // Index 4 of the node sequence is the root plus four moves, so the search is for the
            // position after the fourth move.
            view.setCurrentNode(view.getGame().getDynamicSequence(view.getGame().getRoot()).get(4));
            view.getActions().getAction("SEARCH_GAMES").actionPerformed(null);
        });
        // Waits until a search window's label shows the done text for 3 results.
        GameSearch search = finished(MessageFormat.format(Utilities.getString("SEARCH_DONE"), 3));
        JTable table = EditorTest.find(search, JTable.class).get(0);
        List<String> rows = new ArrayList<>();
        // Rows are read on the event thread, comparing columns 0, 1, 2 and 4. The third row is
        // then selected and opened through the table's "open" action.
        SwingUtilities.invokeAndWait(() -> {
            for (int r = 0; r < table.getRowCount(); r++)
                rows.add(table.getValueAt(r, 0) + " " + table.getValueAt(r, 1) + " " + table.getValueAt(r, 2)
                    + " " + table.getValueAt(r, 4));
            table.setRowSelectionInterval(2, 2);
            table.getActionMap().get("open").actionPerformed(null);
        });
        // The table shows game numbers from 1, unlike the 0-based numbers that search() reports.
        assertEquals(List.of("a.sgf 1 Alice 4", "sub" + File.separator + "c.sgf 1 Gina 4", "two.sgf 2 Carol 4"), rows);
        SwingUtilities.invokeAndWait(() -> {
            // The last window in the list is taken as the editor just opened for the selected row,
            // showing the found game at its fourth move.
            Window w = Window.getWindows()[Window.getWindows().length - 1];
            GameView v = EditorTest.find(w, EditingPane.class).get(0).getGameView();
            assertEquals("Carol", v.getGame().getFirstGameinfo().getBlackPlayer());
            assertEquals(4, v.getCurrentNode().getBoardMove().getCachedNumber());
        });
    }

    /** The search window once its search has ended, with the status text. */
    static GameSearch finished(String status) throws Exception {
        return (GameSearch) waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof GameSearch && EditorTest.find(w, JLabel.class).stream().anyMatch(l -> status.equals(l.getText())))
                    return w;
            return null;
        });
    }

    @Test
    void searchWhoseIndexCannotBeOpenedSaysItFailed() throws Exception {
        // As with a second editor on the same settings: another holder locks the database file. The
        // shared instance points at a database of its own, since this JVM may hold the usual one open.
        File a = write("a.sgf", A);
        Path db = Files.createDirectories(dir.resolve("db"));
        // The shared instance sits in a private static field, so it is swapped by reflection.
        Field instance = DbInstance.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Object shared = instance.get(null);
        try (FileChannel file = FileChannel.open(db.resolve("games.mv.db"), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            FileLock lock = file.lock()) {
            // The temporary instance is set only while the lock is held, and the finally block
            // puts the shared one back even when the wait times out, so later tests see the usual
            // instance.
            instance.set(null, new DbInstance(db.toFile()));
            EditorTest.editor(a, (ops, view, win) -> view.getActions().getAction("SEARCH_GAMES").actionPerformed(null));
            // The failure text takes 0 and the configuration folder as its arguments.
            finished(MessageFormat.format(Utilities.getString("SEARCH_FAILED"), 0, GuiUtil.getConfDir()));
        } finally {
            instance.set(null, shared);
        }
    }

    interface Check {
        Object get() throws Exception;
    }

    /**
     * A null result means not yet. The first non-null result is returned, and after 300 tries at
     * 50 ms, about 15 seconds, it fails with an AssertionError.
     */
    static Object waitFor(Check c) throws Exception {
        for (int ct = 0; ct < 300; ct++) {
            Object o = c.get();
            if (o != null)
                return o;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    void rowsMergedDuringAReportAreReportedBeforeTheSearchEnds() throws Exception {
        // The collector has one source, "db", and readResults keeps reporting on the reader thread
        // until that source is marked done.
        ResultCollector collector = new ResultCollector(() -> { }, new SearchSorter());
        collector.addSource("db");
        List<Integer> reports = Collections.synchronizedList(new ArrayList<>());
        Thread reader = new Thread(() -> collector.readResults(() -> false, new SearchListener() {
            public void searchStart(SearchHandle handle) { }
            // The first report carries no rows. Adding one row during it must lead to a second
            // report with that row, before the source ends.
            public void searchResults(CancelStatus cancel, List<ResultRow> rows) {
                reports.add(rows.size());
                // a row comes in while this first report is still being shown
                if (reports.size() == 1)
                    collector.addRows(Collections.nCopies(1, null));
            }
            public void searchCancelled() { }
            public void searchDone() { }
        }));
        reader.start();
        // Marking the source done only after a second report has arrived shows the row was
        // reported while the search was still running.
        waitFor(() -> reports.size() > 1 ? reports : null);
        collector.sourceDone("db", Boolean.TRUE);
        // The join waits at most five seconds, and the assert below checks only the first two
        // reports.
        reader.join(5000);
        assertEquals(List.of(0, 1), reports.subList(0, 2));
    }

    @Test
    void positionMatchesWhateverTheMoveOrderButNotOtherColours() throws Exception {
        SearchPatternBoard p = pattern(A, 4, null);
        EngineMatchPosition m = match(p, OTHER_ORDER);
        // OTHER_ORDER reaches the position at its fourth move, whose node is index 4 counting the
        // root. The swapped-colour game and NOWHERE give no match.
        assertEquals(4, m.getMoveNro());
        assertEquals(4, m.getNodeIndex());
        assertNull(match(p, HEAD + ";B[pp];W[dd];B[pd];W[dp])"));
        assertNull(match(p, NOWHERE));
        // Captured stones leave the position: black A19 is taken by the fourth move of both.
        assertEquals(4, match(pattern(HEAD + ";B[aa];W[ba];B[dd];W[ab])", 4, null),
            HEAD + ";B[dd];W[ab];B[aa];W[ba])").getMoveNro());
    }

    @Test
    void areaComparesOnlyItsPointsIncludingTheEmptyOnes() throws Exception {
        // The lower left quarter after move 4 of A: only black D4.
        SearchPatternBoard p = pattern(A, 4, BoardArea.getArea(0, 10, 8, 18));
        // Black D4 arrives with the first move, and the other two moves land outside the area, so
        // the match is at move 1.
        assertEquals(1, match(p, HEAD + ";B[dp];W[qd];B[cc])").getMoveNro());
        // At move 3 the area holds only black D4. W[cq] at move 4 falls inside it, and a match at
        // move 3 is expected.
        assertEquals(3, match(p, HEAD + ";B[cc];W[qd];B[dp];W[cq])").getMoveNro());
        // A white stone on D4 never matches the black one.
        assertNull(match(p, HEAD + ";B[cc];W[dp])"));
        // Without an area the whole board is compared, and this game never holds A's four stones.
        assertNull(match(pattern(A, 4, null), HEAD + ";B[dp];W[qd];B[cc])"));
    }

    @Test
    void updateReadsChangedFilesAndDropsRemovedAndUnreadableOnes() throws Exception {
        // The index lives in its own folder under the temporary directory. The update walks the
        // games folder, including sub, and bad.sgf gives no result.
        DbInstance db = new DbInstance(dir.resolve("db").toFile());
        File games = dir.resolve("games").toFile();
        File a = write("games/a.sgf", A);
        File c = write("games/sub/c.sgf", A);
        write("games/two.sgf", NOWHERE + OTHER_ORDER);
        write("games/bad.sgf", "no game here");
        SearchPatternBoard p = pattern(A, 4, null);
        GameSearch.updateIndex(db, games, () -> false);
        // Results carry only the file name, so sub/c.sgf reads as c.sgf.
        assertEquals(List.of("a.sgf:0@4", "c.sgf:0@4", "two.sgf:1@4"), search(db, p));

        Files.writeString(a.toPath(), NOWHERE);
        // Moving the modification time 2 seconds later lets the update see the rewrite even if it
        // lands within the file system's time resolution.
        a.setLastModified(a.lastModified() + 2000);
        assertTrue(c.delete());
        GameSearch.updateIndex(db, games, () -> false);
        assertEquals(List.of("two.sgf:1@4"), search(db, p));
        // Two files stay indexed, a.sgf and two.sgf: c.sgf was deleted and bad.sgf is not counted.
        assertEquals(2, db.createDbConnection().dbStat().files);
        // No remaining game reaches a board with only a black stone on A19.
        assertEquals(List.of(), search(db, pattern(HEAD + ";B[aa])", 1, null)));
    }
}
