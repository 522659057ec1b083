/*
 * Runs one game search across three threads besides the Swing thread: start spawns the "Game
 * search" thread for run, and run starts the collector's "Search results" reader and the "Database
 * search" worker. run first refreshes the index of the folder, then drains the search's result
 * iterator into the collector one match at a time. The collector reports back through the
 * SearchListener methods, which hand every change of rows, table or status to the Swing thread
 * with invokeLater. The volatile cancelled flag is the cancel status that the index update, the
 * search and the collector all read.
 */
package alromex.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.alromex.database.AbstractIndexer;
import net.alromex.database.DbConnection;
import net.alromex.database.DbDirectory;
import net.alromex.database.DbFile;
import net.alromex.database.DbInstance;
import net.alromex.database.DbSearch;
import net.alromex.database.GameDatabaseError;
import net.alromex.database.SearchRoot;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.search.ResultIterator;
import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.SearchResult;
import net.alromex.sgf.search.postproc.ResultCollector;
import net.alromex.sgf.search.postproc.SearchListener;
import net.alromex.sgf.search.postproc.SearchSorter;
import net.alromex.sgf.util.CancelStatus;

/**
 * SEARCH_GAMES: brings the game index of the folder of the current game's file up to date,
 * searches it for the current position (or the area selected on the board) and lists the games
 * found in a search window, one row per game. Opening a row shows that game at its move. The work
 * runs on threads of its own and stops when the search is cancelled or the window closed.
 */
class GameSearch extends JFrame implements SearchListener, SearchListener.SearchHandle, CancelStatus {
    /**
     * The collector tracks this search under this one source name; run registers it and must
     * report it done under the same name.
     */
    private static final String SOURCE = "database";
    private static final String[] COLUMNS = {Utilities.getString("SEARCH_COLUMN_FILE"),
        Utilities.getString("SEARCH_COLUMN_GAME"), Utilities.getString("SEARCH_COLUMN_BLACK"),
        Utilities.getString("SEARCH_COLUMN_WHITE"), Utilities.getString("SEARCH_COLUMN_MOVE")};

    private final File folder;
    /**
     * Set on the Swing thread by the cancel button or window close, read by the worker threads.
     */
    private volatile boolean cancelled;
    /**
     * Replaced as a whole on the Swing thread by searchResults; it starts empty so the table has
     * no rows before the first results.
     */
    private List<ResultRow> rows = Collections.emptyList();
    private final JLabel status = new JLabel(Utilities.getString("SEARCH_INDEXING"));
    private final JButton cancelButton = new JButton(Utilities.getString("SEARCH_CANCEL"));
    private final ResultCollector collector = new ResultCollector(this, new SearchSorter());
    private final AbstractTableModel model = new AbstractTableModel() {
        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int col) {
            return COLUMNS[col];
        }

        @Override
        public Object getValueAt(int row, int col) {
            ResultRow r = rows.get(row);
            switch (col) {
            case 0:
                // The file is shown relative to the searched folder: a folder /g and a game file
                // /g/pro/a.sgf give pro/a.sgf.
                return folder.toPath().relativize(r.getGame().getFile().toPath()).toString();
            case 1:
                // Game numbers are shown from one: getGameNro 0 appears as 1.
                return r.getGame().getGameNro() + 1;
            case 2:
                return r.getBlack();
            case 3:
                return r.getWhite();
            default:
                return r.getPosition().getMoveNro();
            }
        }
    };

    /** The folder whose games a search in game reads, or null when the game has no file. */
    static File getFolder(Game game) {
        SGFFile f = game != null ? game.getSGFFile() : null;
        // Making the path absolute first means a bare name such as a.sgf still yields its folder
        // instead of a null parent.
        return f != null && f.getFile() != null ? f.getFile().getAbsoluteFile().getParentFile() : null;
    }

    /** Opens the search window for the position of the view and starts the search. */
    static GameSearch start(GameView view) {
        // The pattern is built on the calling thread, before the search thread starts, from the
        // sequence ending at the current node and the user-selected area.
        SearchPatternBoard pattern = new SearchPatternBoard(view.getGame(),
            Game.getLinearSequence(null, view.getCurrentNode()), view.getUserSelectedArea());
        GameSearch win = new GameSearch(view.getParent(), getFolder(view.getGame()));
        // The search runs off the Swing thread, so the window is returned at once.
        new Thread(() -> win.run(DbInstance.getDbInstance(), pattern), "Game search").start();
        return win;
    }

    private GameSearch(Component parent, File folder) {
        super(Utilities.getString("SEARCH_TITLE") + " - " + folder);
        this.folder = folder;
        GuiUtil.setSearchIcon(this);
        JTable table = new JTable(model);
        table.setPreferredScrollableViewportSize(new Dimension(700, 300));
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // rowAtPoint gives -1 for a click below the last row, which open ignores.
                if (e.getClickCount() == 2)
                    open(table.rowAtPoint(e.getPoint()));
            }
        });
        // Binding Enter in the table's ancestor map replaces the table's own Enter binding, which
        // would otherwise move the selection to the next row.
        table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "open");
        table.getActionMap().put("open", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                open(table.getSelectedRow());
            }
        });
        cancelButton.addActionListener(e -> cancel());
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(status, BorderLayout.CENTER);
        bottom.add(cancelButton, BorderLayout.EAST);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(bottom, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // Closing only sets the flag; the worker threads stop on their next check while
                // DISPOSE_ON_CLOSE removes the window.
                cancel();
            }
        });
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        GuiUtil.adjustWindowPosition(parent, this);
        setVisible(true);
    }

    /** Shows the game of the row in a new editor window, at the node where the position stands. */
    private void open(int row) {
        // Guards both -1 (no row) and a row index left over from an earlier, longer list.
        if (row < 0 || row >= rows.size())
            return;
        SearchMatchPosition p = rows.get(row).getPosition();
        // Each opened result gets a window of its own; the view the search started from is left
        // unchanged.
        FrameManager.getFrameManager().openFrame(p.getGame().getFile(), p.getGame().getGameNro(), p.getNodeIndex());
    }

    /** The search: index update, then the database search, its matches collected into rows. */
    private void run(DbInstance db, SearchPatternBoard pattern) {
        // The source is registered before the reader thread starts and before any match arrives,
        // so the collector counts it as pending until sourceDone.
        collector.addSource(SOURCE);
        new Thread(() -> collector.readResults(this, this), "Search results").start();
        // ok stays FALSE unless the index update and the whole result loop finish; the finally
        // block passes it to sourceDone.
        Boolean ok = Boolean.FALSE;
        try {
            updateIndex(db, folder, this);
            SwingUtilities.invokeLater(() -> status.setText(Utilities.getString("SEARCH_RUNNING")));
            SearchResult result = new SearchResult(pattern);
            DbSearch search = new DbSearch(result, db, conn -> conn.getAllGames(null, true));
            ResultIterator iter = result.iterator();
            // The search fills result on its own thread while this thread drains the iterator;
            // next() returns null once there are no more matches.
            new Thread(() -> search.doSearch(this), "Database search").start();
            for (SearchMatchPosition p; (p = iter.next()) != null; )
                collector.addResults(new ArrayList<>(List.of(p)));
            ok = Boolean.TRUE;
        } catch (GameDatabaseError e) {
            // The error is stored, and the finally block still reports the source done so the
            // window leaves its running state.
            e.store("Index update failed");
        } finally {
            collector.sourceDone(SOURCE, ok);
        }
    }

    /**
     * Brings the index of folder and its subfolders up to date: each game file that is new or
     * changed since the last run is read into it; files that are gone, or no longer read, leave
     * it, and so do the folders of other searches.
     */
    static void updateIndex(DbInstance db, File folder, CancelStatus cancel) throws GameDatabaseError {
        AbstractIndexer indexer = new AbstractIndexer(db);
        DbConnection conn = db.createDbConnection(false, true);
        try {
            SearchRoot root = new SearchRoot(folder.getPath());
            conn.configureRoots(cancel, List.of(root));
            conn.updateStart();
            // Directories are taken from the connection until none are pending or the search is
            // cancelled; subfolders added below join that queue.
            for (DbDirectory dir; !cancel.isCancelled() && (dir = conn.getNextUpdateDir()) != null; ) {
                File[] files = new File(dir.path).listFiles();
                // listFiles gives null for a folder that is gone or cannot be listed, and such a
                // folder is deleted from the index.
                if (files == null) {
                    conn.deleteDir(cancel, dir.path);
                    continue;
                }
                conn.prepareDirUpdate(dir);
                for (File f : files) {
                    if (f.isDirectory()) {
                        conn.addDir(root, dir, f.getPath(), f.getName(), 1);
                        continue;
                    }
                    // Files whose type comes back as FORMAT_AUTO are not indexed; after a cancel
                    // the remaining files are skipped too, but dirUpdateDone still runs for the
                    // folder.
                    if (cancel.isCancelled() || SGFFile.getFileType(f) == SGFFile.FORMAT_AUTO)
                        continue;
                    DbFile known = conn.getFile(dir.path, f.getName());
                    // An unchanged modification time means the stored entry is only marked as
                    // still present, without reading the file again.
                    if (known != null && known.lastMod == f.lastModified()) {
                        conn.markFileUpdate(known.id);
                        continue;
                    }
                    try {
                        indexer.updateFile(null, f.toURI().toString(), dir, f.getName(), new SGFFile(f), f.lastModified());
                    } catch (IOException | SGFReadError e) {
                        GameDatabaseError.storeToLog("Skipped " + f + ": " + e.getMessage());
                    }
                }
                conn.dirUpdateDone(cancel, dir);
            }
            conn.updateComplete(cancel);
        } finally {
            // The connection is closed and the indexer disposed even when the update throws.
            conn.close();
            indexer.dispose();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public void searchStart(SearchHandle handle) {
    }

    @Override
    public void searchResults(CancelStatus cancel, List<ResultRow> found) {
        // The list is copied on the collector's thread, so later changes to found cannot reach the
        // table after the hand-over.
        List<ResultRow> copy = new ArrayList<>(found);
        SwingUtilities.invokeLater(() -> {
            rows = copy;
            model.fireTableDataChanged();
        });
    }

    @Override
    public void searchCancelled() {
        finish("SEARCH_CANCELLED");
    }

    @Override
    public void searchDone() {
        // collector.failed() picks the failure message instead of the done message.
        finish(collector.failed() ? "SEARCH_FAILED" : "SEARCH_DONE");
    }

    private void finish(String key) {
        SwingUtilities.invokeLater(() -> {
            status.setText(MessageFormat.format(Utilities.getString(key), rows.size(), GuiUtil.getConfDir()));
            // Once the search has ended there is nothing left to cancel.
            cancelButton.setEnabled(false);
        });
    }
}
