/*
 * A game from a database search result that loads its file metadata lazily through the database's
 * UI read connection on the first call to any getter needing it, then keeps that metadata. The
 * parsed SGF file is held only through a soft reference and is read again from the stored file
 * when the reference has been cleared. Game number and identity come straight from the reference
 * without a database read.
 */
package net.alromex.database;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.util.GameData;

/**
	Game reference in a database search result.
*/
public class DbGame extends GameData
{
	private final DbGameRef ref;
	
	private DbFile data;
	private SoftReference<SGFFile> SGFReference;
	
	public DbGame(DbGameRef r)
	{
		ref = r;
	}
	
	@Override
	public DbGameRef getGameIdentity() {
		return ref;
	}
	
	/**
	 * Fetches at most once per object; later calls reuse data.
	 */
	private void getDbData()
	{
		if (data == null)
		{
			data = new DbFile();
			ref.db.getUiReadConnection().getFile(ref.fileId, data);
		}
	}
	
	@Override
	public String getUriString()
	{
		getDbData();
		// directory type 2 holds url based entries
		if (data.dirType == 2)
			return data.dirName + "/" + data.name;
		else
			return "db://" + data.dirName + "/" + data.name;
	}
	
	@Override
	public File getFile() {
		getDbData();
		return data.getFile();
	}
	
	@Override
	public String getFileName() {
		getDbData();
		return data.name;
	}
	
	@Override
	public String getContainerName() {
		getDbData();
		return data.dirName;
	}
	
	@Override
	public int getGameNro() {
		return ref.gameNro;
	}
	
	@Override
	public InputStream getStream() throws IOException {
		getDbData();
		return data.getStream();
	}
	
	/**
	 * Returns null when reading fails; read and parse errors are only logged.
	 */
	public SGFFile getSGFFile()
	{
		getDbData();
		SGFFile gameFile = null;
		if (SGFReference != null)
			gameFile = SGFReference.get();
		if (gameFile == null)
		{
			try {
				gameFile = data.readSGFFile();
				setSGFFile(gameFile);
			} catch (SGFReadError e) {
				SGFUtil.printLog("Error reading " + e.getMessage());
			} catch (IOException e) {
				SGFUtil.printLog("Error reading " + e.getMessage());
			}
		}
		return gameFile;
	}
	
	/**
	 * Every fresh read replaces the soft reference and calls clearNodeMap.
	 */
	private void setSGFFile(SGFFile file)
	{
		SGFReference = new SoftReference<SGFFile>(file);
		clearNodeMap();
	}

	@Override
	public Game getSGFGame() {
		SGFFile f = getSGFFile();
		if (f == null)
			return null;
		int gnro = getGameNro();
		// A game number outside the file's game count yields null rather than an exception.
		if (gnro < f.getGameCount())
			return f.getGame(gnro);
		return null;
	}
}
