package net.alromex.sgf.search.engine;

import java.util.concurrent.Callable;

import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

/**
 * One search thread: matches games from the shared source until it is empty, the search is
 * cancelled or the result is full. Gives the number of games it read.
 */
public class LocalSearchThread<R extends GameIdentity> implements Callable<Object> {
    private final CancelStatus cancel;
    private final SearchGameSource<R> games;
    private final SearchPatternBoard task;
    private final SearchResult result;

    public LocalSearchThread(CancelStatus cancel, SearchGameSource<R> games, SearchPatternBoard task, SearchResult result) {
        this.cancel = cancel;
        this.games = games;
        this.task = task;
        this.result = result;
    }

    @Override
    public Object call() throws Exception {
        int count = 0;
        PackedGame<R> g;
        while (!cancel.isCancelled() && (g = games.getNextGame()) != null) {
            count++;
            EngineMatchPosition m = task.match(g);
            if (m != null && !result.addMatch(m))
                break;
        }
        return count;
    }
}
