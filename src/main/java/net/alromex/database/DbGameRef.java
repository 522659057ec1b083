/*
 * Identifies one game by its database, its file's id and its number within that file, for use as a
 * key in hashed collections.
 */
package net.alromex.database;

import java.util.Objects;

import net.alromex.sgf.util.GameIdentity;

/**
 * A game stored in a database: its file and its index in the file.
 */
public class DbGameRef implements GameIdentity {
    public final DbInstance db;
    public final int fileId;
    public final int gameNro;

    public DbGameRef(DbInstance db, int fileId, int gameNro) {
        this.db = db;
        this.fileId = fileId;
        this.gameNro = gameNro;
    }

    @Override
    public boolean equals(Object o) {
        // The database must be the very same instance, not an equal one.
        return o instanceof DbGameRef && ((DbGameRef) o).db == db && ((DbGameRef) o).fileId == fileId
            && ((DbGameRef) o).gameNro == gameNro;
    }

    @Override
    public int hashCode() {
        // Leaves db out, so refs from different databases with equal numbers share a hash yet stay
        // unequal.
        return Objects.hash(fileId, gameNro);
    }
}
