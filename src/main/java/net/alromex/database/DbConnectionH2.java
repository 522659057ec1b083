/*
 * Every SQL call goes through prepare on the single Connection that open sets up, so open must
 * succeed before any other method is used. update and query log an SQLException and return 0 or
 * the rows read so far, and value takes the first column of the first row. The scan cycle is one
 * counter in db_info. updateStart raises it, and getNextUpdateDir hands out directories whose own
 * counter lags behind it. prepareDirUpdate clears the marks on a directory's files, updateFile and
 * markFileUpdate set them again, and dirUpdateDone drops the unmarked files and stamps the
 * directory as visited. Removing games, files and subdirectories relies on the ON DELETE CASCADE
 * links of the schema.
 */
package net.alromex.database;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

/**
 * Connection to the H2 database of a DbInstance. The first open creates the schema: the roots,
 * their directories, the files in them and the packed games of each file. An update cycle
 * (updateStart to updateComplete) visits every directory once; files not seen again in their
 * directory, and directories not visited, leave the database.
 */
public class DbConnectionH2 extends DbConnection {
    /**
     * open runs these statements in order on every open; IF NOT EXISTS makes a rerun harmless, and
     * a table must come after the tables it references. Deleting a root therefore cascades to its
     * directories, their subdirectories, their files and those files' games.
     */
    private static final String[] SCHEMA = {
        "CREATE TABLE IF NOT EXISTS db_info(db_version VARCHAR(20), scan_cycle INT, update_start TIMESTAMP,"
            + " update_done TIMESTAMP, update_needed BOOLEAN)",
        "CREATE TABLE IF NOT EXISTS roots(id INT AUTO_INCREMENT PRIMARY KEY, root_path VARCHAR(4000) UNIQUE)",
        "CREATE TABLE IF NOT EXISTS dirs(id INT AUTO_INCREMENT PRIMARY KEY,"
            + " root_id INT REFERENCES roots(id) ON DELETE CASCADE, parent_id INT REFERENCES dirs(id) ON DELETE CASCADE,"
            + " dir_path VARCHAR(4000) UNIQUE, dir_name VARCHAR(4000), dir_type INT, scan_cycle INT DEFAULT 0)",
        "CREATE TABLE IF NOT EXISTS files(id INT AUTO_INCREMENT PRIMARY KEY,"
            + " dir_id INT REFERENCES dirs(id) ON DELETE CASCADE, file_name VARCHAR(4000), last_mod BIGINT,"
            + " marked BOOLEAN, UNIQUE(dir_id, file_name))",
        // The hash stands at column DB_GAMES_HASH_POS.
        "CREATE TABLE IF NOT EXISTS games(id INT AUTO_INCREMENT PRIMARY KEY,"
            + " file_id INT REFERENCES files(id) ON DELETE CASCADE, game_hash BIGINT, game_nro INT,"
            + " lang VARCHAR(20), source_type VARCHAR(100), packed VARBINARY)",
        "CREATE INDEX IF NOT EXISTS games_hash ON games(game_hash)"};
    /**
     * The column order matches the indices read by fill (id, name, lastMod, dir path, dir type),
     * and the trailing space lets a WHERE clause be appended directly.
     */
    private static final String FILE_SELECT = "SELECT f.id, f.file_name, f.last_mod, d.dir_path, d.dir_type"
        + " FROM files f JOIN dirs d ON f.dir_id = d.id ";

    /**
     * When false, the URL carries IFEXISTS=TRUE, so H2 refuses to open a missing database rather
     * than creating an empty one.
     */
    private final boolean create;
    private Connection conn;

    DbConnectionH2(DbInstance inst, File dir, String name, boolean create) throws GameDatabaseError {
        super(inst, dir, name);
        this.create = create;
    }

    @Override
    public void open(boolean noWrite) throws GameDatabaseError {
        // openLock is static, so opens of all connections run one at a time.
        synchronized (openLock) {
            try {
                // For a dbFile of /data/games without create, the URL is
                // jdbc:h2:/data/games;IFEXISTS=TRUE.
                conn = DriverManager.getConnection("jdbc:h2:" + dbFile.getAbsolutePath() + (create ? "" : ";IFEXISTS=TRUE"));
                for (String sql : SCHEMA)
                    conn.createStatement().execute(sql);
                // H2 returns COUNT(*) as a Long, hence the comparison with 0L. A new database gets
                // one row with version major.minor (14.4 with the shown values), cycle 0 and no
                // update needed.
                if (query("SELECT COUNT(*) FROM db_info").get(0)[0].equals(0L))
                    update("INSERT INTO db_info VALUES(?, 0, NULL, NULL, FALSE)", major + "." + minor);
                // Read-only is set last, after the schema and the db_info row have been written.
                conn.setReadOnly(noWrite);
            } catch (SQLException e) {
                throw new GameDatabaseError("Database " + dbFile + " not opened", e);
            }
        }
    }

    @Override
    public void close() {
        try {
            // Requires a prior successful open, since conn is only assigned there.
            conn.close();
        } catch (SQLException e) {
            reportError("Close failed: " + e.getMessage());
        }
    }

    /**
     * Values are bound by position starting at 1, with setObject choosing the SQL type from the
     * Java type; the caller must close the returned statement.
     */
    private PreparedStatement prepare(String sql, Object... par) throws SQLException {
        PreparedStatement st = conn.prepareStatement(sql);
        for (int ct = 0; ct < par.length; ct++)
            st.setObject(ct + 1, par[ct]);
        return st;
    }

    /** Runs sql with the values; a failure is logged and counts as no row changed. */
    private int update(String sql, Object... par) {
        try (PreparedStatement st = prepare(sql, par)) {
            return st.executeUpdate();
        } catch (SQLException e) {
            GameDatabaseError.storeToLog("Update failed: " + sql, e);
            return 0;
        }
    }

    /** The rows of the query; a failure is logged and gives none. */
    private List<Object[]> query(String sql, Object... par) {
        List<Object[]> rows = new ArrayList<>();
        // Rows are copied into arrays before the result set closes, so callers can use them after
        // the statement is gone.
        try (PreparedStatement st = prepare(sql, par); ResultSet rs = st.executeQuery()) {
            int cols = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                Object[] row = new Object[cols];
                for (int ct = 0; ct < cols; ct++)
                    row[ct] = rs.getObject(ct + 1);
                rows.add(row);
            }
        } catch (SQLException e) {
            GameDatabaseError.storeToLog("Query failed: " + sql, e);
        }
        return rows;
    }

    /**
     * Gives null both for no row and for a failed query, so callers that cast and unbox the result
     * need the row to exist.
     */
    private Object value(String sql, Object... par) {
        List<Object[]> rows = query(sql, par);
        return rows.isEmpty() ? null : rows.get(0)[0];
    }

    /**
     * Reads the current cycle from the row that open inserts into db_info.
     */
    private int cycle() {
        return (Integer) value("SELECT scan_cycle FROM db_info");
    }

    @Override
    public void setUpdateNeeded() {
        update("UPDATE db_info SET update_needed = TRUE");
    }

    @Override
    public boolean rebuildNeeded() {
        // True when the flag is set or the stored version differs from the running one, such as a
        // database written as 14.3 opened by code at 14.4.
        return query("SELECT * FROM db_info WHERE update_needed OR db_version <> ?", major + "." + minor).size() > 0;
    }

    @Override
    public void configureRoots(CancelStatus cancel, List<SearchRoot> roots) {
        // paths collects the roots to keep. MERGE keyed on root_path leaves an existing root with
        // its id, and each root gets a top directory of type 1 with no parent.
        List<String> paths = new ArrayList<>();
        for (SearchRoot r : roots) {
            paths.add(r.getPath());
            update("MERGE INTO roots(root_path) KEY(root_path) VALUES(?)", r.getPath());
            addDir(r, null, r.getPath(), new File(r.getPath()).getName(), 1);
        }
        // A root missing from the list is deleted, and the cascade removes its directories, files
        // and games.
        for (Object[] r : query("SELECT id, root_path FROM roots"))
            if (!paths.contains(r[1]))
                update("DELETE FROM roots WHERE id = ?", r[0]);
    }

    @Override
    public long lastUpdateAge() {
        Timestamp t = (Timestamp) value("SELECT update_done FROM db_info");
        // With no completed update, the age is Long.MAX_VALUE, so any staleness threshold counts
        // it as out of date.
        return t == null ? Long.MAX_VALUE : System.currentTimeMillis() - t.getTime();
    }

    @Override
    public Date updateStart() {
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Raising the counter puts every directory behind: going from cycle 3 to 4 makes all
        // directories stamped 3 pending again.
        update("UPDATE db_info SET scan_cycle = scan_cycle + 1, update_start = ?", now);
        return now;
    }

    private DbDirectory dir(Object[] r) {
        return new DbDirectory((Integer) r[0], (String) r[1], (String) r[2], (Integer) r[3]);
    }

    private DbDirectory firstDir(String where, Object... par) {
        List<Object[]> rows = query("SELECT id, dir_path, dir_name, dir_type FROM dirs " + where, par);
        return rows.isEmpty() ? null : dir(rows.get(0));
    }

    @Override
    public DbDirectory getNextUpdateDir() {
        // Lowest id first. Directories inserted during the cycle start at scan_cycle 0 and are
        // picked up in the same cycle, and null means every directory has been visited.
        return firstDir("WHERE scan_cycle < ? ORDER BY id LIMIT 1", cycle());
    }

    @Override
    public void updateComplete(CancelStatus cancel) {
        // A cancelled scan returns before the delete, so directories it never reached are kept and
        // the done time and version stay as they were.
        if (cancel.isCancelled())
            return;
        // Only directories not stamped in this cycle go; the cascade takes their subdirectories,
        // files and games with them.
        update("DELETE FROM dirs WHERE scan_cycle < ?", cycle());
        update("UPDATE db_info SET update_done = ?, update_needed = FALSE, db_version = ?",
            new Timestamp(System.currentTimeMillis()), major + "." + minor);
    }

    @Override
    public void prepareDirUpdate(DbDirectory dir) {
        // Every file of the directory starts unmarked; those seen again are marked by updateFile
        // or markFileUpdate before dirUpdateDone.
        update("UPDATE files SET marked = FALSE WHERE dir_id = ?", dir.id);
    }

    @Override
    public DbDirectory addDir(SearchRoot root, DbDirectory parent, String path, String name, int type) {
        // MERGE keyed on dir_path updates root, parent, name and type of an existing row while
        // keeping its id and scan_cycle. The root id is looked up by path, a null root gives a
        // NULL root_id, and the row is read back so the caller gets its id.
        update("MERGE INTO dirs(root_id, parent_id, dir_path, dir_name, dir_type) KEY(dir_path)"
            + " VALUES((SELECT id FROM roots WHERE root_path = ?), ?, ?, ?, ?)",
            root != null ? root.getPath() : null, parent != null ? parent.id : null, path, name, type);
        return getDir(path);
    }

    private DbFile file(Object[] r) {
        DbFile f = new DbFile();
        fill(f, r);
        return f;
    }

    private void fill(DbFile f, Object[] r) {
        f.id = (Integer) r[0];
        f.name = (String) r[1];
        f.lastMod = (Long) r[2];
        f.dirName = (String) r[3];
        f.dirType = (Integer) r[4];
    }

    @Override
    public DbFile getFile(String dirName, String fileName) {
        List<Object[]> rows = query(FILE_SELECT + "WHERE d.dir_path = ? AND f.file_name = ?", dirName, fileName);
        return rows.isEmpty() ? null : file(rows.get(0));
    }

    @Override
    public void updateFile(DbDirectory dir, String name, List<PackedGame<? extends GameIdentity>> packed, long lastMod) {
        // Writing the file marks it as seen for dirUpdateDone. Its id is then read back, and the
        // old games are deleted before the new ones are inserted.
        update("MERGE INTO files(dir_id, file_name, last_mod, marked) KEY(dir_id, file_name) VALUES(?, ?, ?, TRUE)",
            dir.id, name, lastMod);
        Object fileId = value("SELECT id FROM files WHERE dir_id = ? AND file_name = ?", dir.id, name);
        update("DELETE FROM games WHERE file_id = ?", fileId);
        // game_nro is the list index, so a null entry leaves a gap and each stored game keeps its
        // position in the file, which getPackedGame looks up.
        for (int ct = 0; ct < packed.size(); ct++) {
            PackedGame<? extends GameIdentity> g = packed.get(ct);
            if (g != null)
                update("INSERT INTO games(file_id, game_hash, game_nro, lang, source_type, packed) VALUES(?, ?, ?, ?, ?, ?)",
                    fileId, g.getHash(), ct, g.getInfo() != null ? g.getInfo().getLanguage() : null,
                    g.getSgfType() != null ? g.getSgfType().getType() : null, g.getPacked());
        }
    }

    @Override
    public void deleteFile(DbDirectory dir, String name) {
        update("DELETE FROM files WHERE dir_id = ? AND file_name = ?", dir.id, name);
    }

    @Override
    public void markFileUpdate(int fileId) {
        update("UPDATE files SET marked = TRUE WHERE id = ?", fileId);
    }

    @Override
    public void dirUpdateDone(CancelStatus cancel, DbDirectory dir) {
        // On cancel, files stay unmarked but are not deleted, and the directory keeps its old
        // stamp, so it stays pending for getNextUpdateDir.
        if (cancel.isCancelled())
            return;
        update("DELETE FROM files WHERE dir_id = ? AND NOT marked", dir.id);
        update("UPDATE dirs SET scan_cycle = ? WHERE id = ?", cycle(), dir.id);
    }

    @Override
    public void deleteDir(CancelStatus cancel, String path) {
        // The parent_id cascade removes the subdirectories too, together with their files and
        // games.
        update("DELETE FROM dirs WHERE dir_path = ?", path);
    }

    @Override
    public SearchGameSource<DbGameRef> getAllGames(final Set<DbGameRef> games, boolean forward) {
        // With a filter set, the reported size is the set's size, not the number of rows that will
        // match; without one, it is the row count of games.
        final int size = games != null ? games.size() : ((Long) value("SELECT COUNT(*) FROM games")).intValue();
        final ResultSet rs;
        try {
            // The statement stays open with its result set until stop closes it; the fetch size of
            // READ_BLOCK (50) sets how many rows each round trip hints at.
            PreparedStatement st = prepare("SELECT file_id, game_nro, packed FROM games ORDER BY id " + (forward ? "ASC" : "DESC"));
            st.setFetchSize(READ_BLOCK);
            rs = st.executeQuery();
        } catch (SQLException e) {
            GameDatabaseError.storeToLog("Games not read", e);
            return null;
        }
        return new SearchGameSource<DbGameRef>() {
            private int readCount;

            @Override
            public synchronized PackedGame<DbGameRef> getNextGame() {
                try {
                    while (rs.next()) {
                        DbGameRef ref = new DbGameRef(dbInst, rs.getInt(1), rs.getInt(2));
                        if (games == null || games.contains(ref)) {
                            readCount++;
                            return new PackedGame<DbGameRef>(ref, new DbGame(ref), rs.getBytes(3));
                        }
                    }
                } catch (SQLException e) {
                    GameDatabaseError.storeToLog("Games not read", e);
                }
                return null;
            }

            @Override
            public synchronized int getReadGameCount() {
                return readCount;
            }

            @Override
            public synchronized void stop() {
                try {
                    // Closing the statement also closes its result set.
                    rs.getStatement().close();
                } catch (SQLException e) {
                    reportError("Close failed: " + e.getMessage());
                }
            }

            @Override
            public int size() {
                return size;
            }
        };
    }

    @Override
    public DbDirectory getDirCanonical(String path) {
        try {
            // The lookup uses the canonical form of path; if resolving it throws an IOException,
            // the result is null.
            return getDir(new File(path).getCanonicalPath());
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public DbDirectory getDir(String path) {
        return firstDir("WHERE dir_path = ?", path);
    }

    @Override
    public boolean getFile(int fileId, DbFile file) {
        // Fills the caller's DbFile in place; when false is returned, the object is left
        // unchanged.
        List<Object[]> rows = query(FILE_SELECT + "WHERE f.id = ?", fileId);
        if (!rows.isEmpty())
            fill(file, rows.get(0));
        return !rows.isEmpty();
    }

    @Override
    public PackedGame<DbGameRef> getPackedGame(DbGameRef ref) {
        // The file id and game number select the row that updateFile wrote at that position.
        byte[] packed = (byte[]) value("SELECT packed FROM games WHERE file_id = ? AND game_nro = ?", ref.fileId, ref.gameNro);
        return packed != null ? new PackedGame<DbGameRef>(ref, new DbGame(ref), packed) : null;
    }

    @Override
    public HashMap<String, Object> readDirData(DbDirectory dirRef) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("path", dirRef.path);
        data.put("name", dirRef.name);
        data.put("files", value("SELECT COUNT(*) FROM files WHERE dir_id = ?", dirRef.id));
        data.put("games", value("SELECT COUNT(*) FROM games g JOIN files f ON g.file_id = f.id WHERE f.dir_id = ?", dirRef.id));
        return data;
    }

    @Override
    public ArrayList<DbDirectory> readDirs() {
        ArrayList<DbDirectory> dirs = new ArrayList<>();
        for (Object[] r : query("SELECT id, dir_path, dir_name, dir_type FROM dirs ORDER BY dir_path"))
            dirs.add(dir(r));
        return dirs;
    }

    @Override
    public HashMap<String, Object> readFile(DbFile fileRef) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("name", fileRef.name);
        data.put("lastMod", fileRef.lastMod);
        data.put("games", value("SELECT COUNT(*) FROM games WHERE file_id = ?", fileRef.id));
        return data;
    }

    @Override
    public ArrayList<DbFile> readDirFiles(DbDirectory dirRef) {
        ArrayList<DbFile> files = new ArrayList<>();
        for (Object[] r : query(FILE_SELECT + "WHERE d.id = ? ORDER BY f.file_name", dirRef.id))
            files.add(file(r));
        return files;
    }

    @Override
    public HashMap<DbDirectory, Integer> readDuplicateDirs(DbDirectory dir) {
        HashMap<DbDirectory, Integer> dups = new HashMap<>();
        // The query joins this directory's games to games with the same hash in other directories
        // and counts this directory's games that have a copy there. If two of A's three games
        // appear in B, B maps to 2.
        for (Object[] r : query("SELECT d.id, d.dir_path, d.dir_name, d.dir_type, COUNT(DISTINCT g1.id) FROM games g1"
            + " JOIN files f1 ON g1.file_id = f1.id JOIN games g2 ON g2.game_hash = g1.game_hash"
            + " JOIN files f2 ON g2.file_id = f2.id JOIN dirs d ON f2.dir_id = d.id"
            + " WHERE f1.dir_id = ? AND f2.dir_id <> ? GROUP BY d.id, d.dir_path, d.dir_name, d.dir_type", dir.id, dir.id))
            dups.put(dir(r), ((Long) r[4]).intValue());
        return dups;
    }

    @Override
    public ArrayList<DbFile> readDuplicates(DbFile fileRef) {
        ArrayList<DbFile> files = new ArrayList<>();
        // Selects other files that hold at least one game with a hash among this file's games; IN
        // lists each such file once.
        for (Object[] r : query(FILE_SELECT + "WHERE f.id <> ? AND f.id IN (SELECT g2.file_id FROM games g1"
            + " JOIN games g2 ON g2.game_hash = g1.game_hash WHERE g1.file_id = ?)", fileRef.id, fileRef.id))
            files.add(file(r));
        return files;
    }

    @Override
    public DbStatus dbStat() {
        // Each COUNT(*) arrives as a Long and is narrowed to int.
        return new DbStatus(((Long) value("SELECT COUNT(*) FROM dirs")).intValue(),
            ((Long) value("SELECT COUNT(*) FROM files")).intValue(), ((Long) value("SELECT COUNT(*) FROM games")).intValue());
    }

    /** Writes a line for each directory, with full also one for each file, to the report's file; zipped as gzip. */
    @Override
    public void dbReport(DbReport report, boolean zipped, boolean full) throws IOException {
        // Closing the writer closes the wrapped streams; with gzip, it also finishes the
        // compressed data. Each line is the toString of a HashMap.
        OutputStream out = new FileOutputStream(report.getFile());
        try (OutputStreamWriter w = new OutputStreamWriter(zipped ? new GZIPOutputStream(out) : out, StandardCharsets.UTF_8)) {
            for (DbDirectory d : readDirs()) {
                w.write(readDirData(d) + "\n");
                if (full)
                    for (DbFile f : readDirFiles(d))
                        w.write("  " + readFile(f) + "\n");
            }
        }
    }
}
