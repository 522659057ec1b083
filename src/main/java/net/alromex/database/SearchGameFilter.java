package net.alromex.database;

import net.alromex.sgf.search.engine.SearchGameSource;

/**
 * Chooses the stored games a database search reads.
 */
public interface SearchGameFilter {
    SearchGameSource<DbGameRef> getSearchSource(DbConnection dbConn);
}
