package net.alromex.database;

/**
 * A directory in the database: a folder (type 1) or the place of url entries (type 2).
 */
public class DbDirectory {
    public final int id;
    public final String path;
    public final String name;
    public final int type;

    public DbDirectory(int id, String path, String name, int type) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.type = type;
    }
}
