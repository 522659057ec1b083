/*
 * Runs a pattern search over database games: doSearch opens a read connection, asks the filter for
 * a game source, and hands it to searchDatabase, which spreads the work over threads built by
 * createThread. Failures are wrapped into GameDatabaseError and stored to the log instead of
 * propagating. The finally block closes the connection and calls searchDone on every exit, so the
 * result is marked finished even after errors. Each worker thread logs any exception before
 * rethrowing it.
 */
package net.alromex.database;

import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.search.engine.LocalSearchThread;
import net.alromex.sgf.search.engine.MultiThreadSearch;
import net.alromex.sgf.search.engine.SearchGameSource;
import net.alromex.sgf.search.engine.SearchResult;
import net.alromex.sgf.util.CancelStatus;

/**
 *	Program search implementation for game database search queries.
 *  Search is executed in multiple threads.
 */
public class DbSearch extends MultiThreadSearch<DbGameRef> {
	
	private final DbInstance dbInst;
	private final SearchGameFilter filter;
	
	public DbSearch(SearchResult res, DbInstance inst, SearchGameFilter gameFilter) {
        super(res);
		dbInst = inst;
		filter = gameFilter;
		assert inst != null;
		assert gameFilter != null;
	}
	
	public DbInstance getDbInstance() {
		return dbInst;
	}
	
	public SearchGameFilter getFilter() {
		return filter;
	}
	
    @Override
    public void doSearch(CancelStatus cancel) {
		long start = System.currentTimeMillis();
		DbConnection dbRead = null;
        try {
            try {
				
				dbRead = getDbInstance().createDbConnection();
				
				SearchGameSource<DbGameRef> games = filter.getSearchSource(dbRead);
				// Returning here still runs the finally block, but skips the timing log below.
				if (games == null)
					return;
				
				
				GameDatabaseError.storeToLog("Search start, size=" + games.size());
				searchDatabase(cancel, games);
				
			} catch (InterruptedException e) {
                throw new GameDatabaseError("Search interrupted.");
            } catch (Exception e) {
                throw new GameDatabaseError("Internal search error", e);
            }
		}
		catch (GameDatabaseError e) {
			e.store("Search failed");
		}
		finally {
			if (dbRead != null)
				dbRead.close();
			// Called on every path, including the early return and errors.
			getSearchResult().searchDone();
		}
		// Reached only after a normal run or a stored error, not after the early return.
		SearchPatternBoard target = getSearchPattern();
		GameDatabaseError.storeToLog("Search Time: " + (System.currentTimeMillis() - start) +
			          " (limit=" + target.getMatchLimit() + ")");
	}


    @Override
    protected LocalSearchThread<DbGameRef> createThread(final CancelStatus cancel,final  SearchGameSource<DbGameRef> g) {
        return new LocalSearchThread<DbGameRef>(cancel, g, createSearchTask(), getSearchResult()) {
            @Override
            public Object call() throws Exception {
                try {
                    return super.call();

                } catch (Exception e) {
                    GameDatabaseError.storeToLog("Error in search processing thread", e);
                    throw e;
                }
            }
        };
    }
}
