package net.alromex.database;

/**
 * Counts of what the database holds.
 */
public class DbStatus {
    public final int dirs, files, games;

    public DbStatus(int dirs, int files, int games) {
        this.dirs = dirs;
        this.files = files;
        this.games = games;
    }
}
