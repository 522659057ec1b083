package net.alromex.database;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.search.engine.PackBoard;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

/**
 * Base for one database connection: keeps the database location and a shared board for packing
 * games; storage and queries are left to subclasses.
 */
public abstract class DbConnection {
	
	
	
	protected DbInstance dbInst;
	protected File dbFile;
	protected String dbName;
	protected File dbDir;
	/**
	 * Static, so one lock object is shared by every connection in the process.
	 */
	protected static final Object openLock = new Object();
	
	protected static int major=14;
	protected static int minor=1;
	public static final int READ_BLOCK=50;
	public static final int DB_GAMES_HASH_POS=3;
	
	/**
	 * Working board reused by every pack in readGameFile; access must hold its monitor.
	 */
	private final PackBoard createBoard = new PackBoard();
	
	DbConnection(DbInstance inst, File dir, String name) throws GameDatabaseError{
		dbInst = inst;
		dbDir=dir;
		dbName=name;
		// The database file is always dbName inside dbDir.
		dbFile=new File(dbDir,dbName);
	}
	
	protected static void reportError(String msg){
		GameDatabaseError.storeToLog(msg);
	}
	
	// reads all games in the given game file, list index matches the game index in the file
	public List<PackedGame<? extends GameIdentity>> readGameFile(SGFFile gameFile){
		// add(ct, ...) works because the list size equals ct at each pass; every game index gets
		// exactly one entry.
		ArrayList<PackedGame<? extends GameIdentity>> pg=new ArrayList<PackedGame<? extends GameIdentity>>(gameFile.getGameCount()); 
		for(int ct=0; ct<gameFile.getGameCount(); ct++){
			Game g=gameFile.getGame(ct);
			if(g==null){
				// A null entry keeps later indices aligned with the file; unpackable games get
				// null for the same reason.
				pg.add(ct, null);
				continue;
			}
			// packed without a game reference
			PackedGame<DbGameRef> dpg=new PackedGame<DbGameRef>(null);
			// Concurrent readGameFile calls on one connection would otherwise share createBoard
			// mid-pack.
			synchronized(createBoard){
				if(dpg.packGame(g, null, createBoard))
					pg.add(ct, dpg);
				else
					pg.add(ct, null);
			}
		}
		return pg;
	}
	
	// Opens the connection to database
	public abstract void open(boolean write) throws GameDatabaseError;
	// Close database connection
	public abstract void close();
	
	// Check if this database needs a rebuild (ie. need to run updates from the datebase root directories)
	public abstract void setUpdateNeeded();
	public abstract boolean rebuildNeeded();
	
	// Set source root directories according to the specified root directories
	// Remove source root directories that are not in the collection
	public abstract void configureRoots(CancelStatus status, List<SearchRoot> update);
	
	// Returns the last update age
	public abstract long lastUpdateAge();
	
	// Set the status for update start   
	public abstract Date updateStart();
	
	public abstract DbDirectory getNextUpdateDir();
	
	// set status for update complete
	public abstract void updateComplete(CancelStatus status);
	
	// called from update directory beore new files are added to it or updated
	public abstract void prepareDirUpdate(DbDirectory dir);
	
	// add new directory to database
	public abstract DbDirectory addDir(SearchRoot root, DbDirectory parent, String path, String dirLabel, int version);

	// returns the reference to the existing (or new) database file object
	public abstract DbFile getFile(String fileName, String fileType);

	// update file status, games, etc
	public abstract void updateFile(DbDirectory dir, String fileName, SGFFile file, List<PackedGame<? extends GameIdentity>> games, long modTime);
	
	// Mark file as updated (i.e. processed)
	public abstract void markFileUpdate(int fileId);
	
	// set the status for directory update completion
	public abstract void dirUpdateDone(CancelStatus status, DbDirectory dir);
	
	// delete the directory and all its files 
	public abstract void deleteDir(CancelStatus status, String path);
	
	// reads all games from the current database
	public abstract SearchGameSource<DbGameRef> getAllGames(Set<DbGameRef> refs, boolean duplicates);
		
	public abstract DbDirectory getDirCanonical(String refName);
	public abstract DbDirectory getDir(String parName);
	public abstract boolean getFile(int fId, DbFile currFile);
	
	/**
	 * @param ref DbGameRef
	 */
	public abstract PackedGame<DbGameRef> getPackedGame(DbGameRef ref);
	
	// read directory attribs for database report
	public abstract HashMap<String, Object> readDirData(DbDirectory curr);
	public abstract ArrayList<DbDirectory> readDirs();
	
	// read file attribs for database report
	public abstract HashMap<String, Object> readFile(DbFile file);
	public abstract ArrayList<DbFile> readDirFiles(DbDirectory currDir);
	
	// find ancestor dirs where this directory is duplicate
	// for each dir found in the tree pass game count in current and ancestor dir (if needed)
	public abstract HashMap<DbDirectory, Integer> readDuplicateDirs(DbDirectory dir);
	
	// find the files matching the given file in other directories of the correct type
	// directory may be differnet but files must be in the same relative location to their roots 
	public abstract ArrayList<DbFile> readDuplicates(DbFile vpFile);
	
	public abstract DbStatus dbStat();
	
	public abstract void dbReport(DbReport report, boolean errorsOnly, boolean dupDetails) throws IOException;
}
