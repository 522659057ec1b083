/*
 * Restricts a new search to games found by an earlier one. getSearchSource wraps the earlier
 * result iterator as a game source that returns each distinct game once, loaded as a packed game
 * through the given connection, and null when the iterator is exhausted. Its methods are
 * synchronized so that search threads sharing one source advance the iterator and the processed
 * set consistently.
 */
package net.alromex.database;

import java.util.HashSet;

import net.alromex.sgf.search.ResultIterator;
import net.alromex.sgf.search.engine.EngineMatchPosition;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SearchGameSource;

public class SubSearch implements SearchGameFilter {
    final ResultIterator iter;

    public SubSearch(ResultIterator results) {
        iter = results;
    }

    @Override
    public SearchGameSource<DbGameRef> getSearchSource(final DbConnection dbConn) {
        return new SearchGameSource<DbGameRef>() {
            private final DbConnection conn = dbConn;

            private int readCount;
            private final HashSet <DbGame> processed = new HashSet <DbGame> ();

            // Skips match positions whose game was already returned; readCount counts every
            // position read, so 3 matches in 2 games give readCount 3 and two games.
            @Override
            public synchronized PackedGame<DbGameRef> getNextGame() {
                for (; ;) {
                    EngineMatchPosition pos = (EngineMatchPosition) iter.next();
                    if (pos == null)
                        return null;
                    DbGame game = (DbGame) pos.getGame();
                    ++readCount;
                    if (!processed.contains(game)) {
                        processed.add(game);
                        return conn.getPackedGame(game.getGameIdentity());
                    }
                }
            }

            @Override
            public synchronized int getReadGameCount() {
                return readCount;
            }

            @Override
            public void stop() {
            }

            @Override
            public synchronized int size() {
                return iter.getSize();
            }
        };
    }
}
