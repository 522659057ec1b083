/*
 * Abstract database connection: subclasses provide storage of directories, files and packed games,
 * update cycles, browsing, duplicate lookups, statistics and reports. The one concrete operation,
 * readGameFile, converts a parsed SGF file into packed games and attaches a detected language to
 * each. The database file location is fixed at construction as name inside dir. Packing uses one
 * shared board per connection, guarded by a lock, so concurrent readGameFile calls on one
 * connection pack games one at a time.
 */
package net.alromex.database;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alromex.database.textSearch.LanguageDetect;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.search.engine.PackBoard;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.PackedGameInfo;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

public abstract class DbConnection {
    protected DbInstance dbInst;
    protected File dbFile;
    protected String dbName;
    protected File dbDir;

    /**
     * Static, so a single lock object is shared by every connection of every subclass.
     */
    protected static final Object openLock = new Object();

    protected static int major = 14;
    protected static int minor = 4;

	/** Default fetch block size for DB clients */
	public static final int READ_BLOCK = 50;
	public static final int DB_GAMES_HASH_POS = 3;

    DbConnection(DbInstance inst, File dir, String name) throws GameDatabaseError {
        dbInst = inst;
        dbDir = dir;
        dbName = name;
        dbFile = new File(dbDir, dbName);
    }

    protected static void reportError(String msg) {
        GameDatabaseError.storeToLog(msg);
    }
	
	
	public abstract void open(boolean noWrite) throws GameDatabaseError;
	public abstract void close();

	public abstract void setUpdateNeeded();
	public abstract boolean rebuildNeeded();

    /**
     * Reused for every game this connection packs; only touched inside synchronized (createBoard).
     */
    private final PackBoard createBoard = new PackBoard();

	/** Current roots */
	public abstract void configureRoots(CancelStatus cancel, List<SearchRoot> roots);

	/** Get age of db content */
    public abstract long lastUpdateAge();

    /** Current update start */
    public abstract Date updateStart();

	/** Start directory and file update cycle */ 
    public abstract DbDirectory getNextUpdateDir();
    
    public abstract void updateComplete(CancelStatus cancel);


	public abstract void prepareDirUpdate(DbDirectory dir);

    public abstract DbDirectory addDir(SearchRoot root, DbDirectory parent,String path, String name, int type);

    public abstract DbFile getFile(String dirName, String fileName);

	/**
	 * The packed list may contain null entries, as produced by readGameFile.
	 */
	public abstract void updateFile(DbDirectory dir, String name, List<PackedGame<? extends GameIdentity>> packed, long lastMod);
	public abstract void deleteFile(DbDirectory dir, String name);

	public abstract void markFileUpdate(int fileId);

	public abstract void dirUpdateDone(CancelStatus cancel, DbDirectory dir);
	
	public abstract void deleteDir(CancelStatus cancel, String path);

    /**
     * Languages accepted from the fallback detection on combined info and game text; the first
     * detection on game text alone is not filtered.
     */
    static final HashSet<String> easyLang = new HashSet<String>(Arrays.asList("en", "ja", "zh", "ko"));

    /**
     * Builds a list with exactly getGameCount() entries in game order, putting null where a game
     * is null or packGame fails, so list index equals game index.
     */
    public List<PackedGame<? extends GameIdentity>> readGameFile(SGFFile gameFile) {
        ArrayList<PackedGame<? extends GameIdentity>> pg = new ArrayList<PackedGame<? extends GameIdentity>>(gameFile.getGameCount());
        for (int ct = 0; ct < gameFile.getGameCount(); ct++) {
            Game game = gameFile.getGame(ct);
            if (game != null) {
                PackedGame<DbGameRef> dpg = new PackedGame<DbGameRef>(null);
                synchronized (createBoard) {
                    if (dpg.packGame(game, null, createBoard)) {
                        String gameTxt = dpg.packedGameText(game);
                        String infoTxt = dpg.packedGameinfoText(game);
                        String lang = null;
                        // Game text alone is only used for detection when it is longer than 40
                        // characters.
                        if (gameTxt.length() > 40)
                            lang = LanguageDetect.getLanguageDetect().detect(gameTxt);
                        // Fallback: with no language yet and more than 3 characters in total,
                        // detection runs on info and game text joined by a space; with 10
                        // characters of game text and 20 of info, only this run happens, and a
                        // result such as "fr" is dropped.
                        if (lang == null && gameTxt.length() + infoTxt.length() > 3) {
                            lang = LanguageDetect.getLanguageDetect().detect(infoTxt + " " + gameTxt);
                            if (lang != null && ! easyLang.contains(lang))
                                    lang = null;
                        }
                        // Empty results are ignored, and the info object is created only when a
                        // language is to be stored.
                        if (lang != null && lang.length() > 0) {
                            if (dpg.getInfo() == null)
                                dpg.setInfo(new PackedGameInfo());
                            dpg.getInfo().setLanguage(lang);
                        }
                        // ct equals the current list size here, so add(ct, ...) appends.
                        pg.add(ct, dpg);
                    }
                    else
                        pg.add(ct, null);
                }
            }
            else
                // A null entry keeps later indices aligned with the games of the file.
                pg.add(ct, null);
        }
		return pg;
	}

    public abstract SearchGameSource<DbGameRef> getAllGames(Set<DbGameRef> games, boolean forward);

	/** Returns directory information. */
	public abstract DbDirectory getDirCanonical(String path);

    /** Returns directory information. */
    public abstract DbDirectory getDir(String path);

	/** Returns DBfile for given ID. */
    public abstract boolean getFile(int fileId, DbFile file);

    /** Returns packed game. */
   public abstract PackedGame<DbGameRef> getPackedGame(DbGameRef ref);
	
	/** Directory browsing api. */
	public abstract HashMap<String, Object> readDirData(DbDirectory dirRef);
	public abstract ArrayList<DbDirectory> readDirs();
	
	
	/** Get single file data. */
	public abstract HashMap<String, Object> readFile(DbFile fileRef);

	/** Directory browsing api. */
	public abstract ArrayList<DbFile> readDirFiles(DbDirectory dirRef);

	/** For path, returns directories having same content. */
    public abstract HashMap<DbDirectory, Integer> readDuplicateDirs(DbDirectory dir);

	/** For file, returns other files having same content. */
    public abstract ArrayList<DbFile> readDuplicates(DbFile fileRef);

	
	/** Statistics  api. */
	public abstract DbStatus dbStat();
	
	public abstract void dbReport(DbReport report, boolean zipped, boolean full) throws IOException;
}
