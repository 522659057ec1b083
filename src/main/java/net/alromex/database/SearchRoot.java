package net.alromex.database;

/**
 * A folder whose game files the database indexes, with its subfolders.
 */
public class SearchRoot {
    private final String path;

    public SearchRoot(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
