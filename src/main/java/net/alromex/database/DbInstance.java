package net.alromex.database;

import java.io.File;

import alromex.gui.GuiUtil;

/**
 * A game database: the H2 database "games" in a folder, by default "database" in the settings
 * folder that GuiUtil names. Hands out the connections of the search, the indexer and the UI.
 */
public class DbInstance {
    static final String DB_NAME = "games";
    private static DbInstance instance;

    private final File dir;
    private DbConnection uiRead;

    public DbInstance(File dir) {
        this.dir = dir;
    }

    public static synchronized DbInstance getDbInstance() {
        if (instance == null)
            instance = new DbInstance(new File(GuiUtil.getConfDir(), "database"));
        return instance;
    }

    /** A read connection to the database, which must exist. */
    public DbConnection createDbConnection() throws GameDatabaseError {
        return createDbConnection(true, false);
    }

    /** A new open connection; with create, the database is made when it is missing. */
    public DbConnection createDbConnection(boolean noWrite, boolean create) throws GameDatabaseError {
        dir.mkdirs();
        DbConnection conn = new DbConnectionH2(this, dir, DB_NAME, create);
        conn.open(noWrite);
        return conn;
    }

    /** The read connection that the UI shares, opened on the first call. */
    public synchronized DbConnection getUiReadConnection() {
        if (uiRead == null) {
            try {
                uiRead = createDbConnection();
            } catch (GameDatabaseError e) {
                e.store("Database not opened");
            }
        }
        return uiRead;
    }
}
