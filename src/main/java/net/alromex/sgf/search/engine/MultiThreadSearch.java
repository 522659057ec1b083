package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import net.alromex.sgf.search.SearchPatternBoard;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.util.GameIdentity;

/**
 * Search of stored games for the pattern of a result, in one thread per processor that share
 * one game source.
 */
public abstract class MultiThreadSearch<R extends GameIdentity> {
    private final SearchResult result;

    protected MultiThreadSearch(SearchResult res) {
        result = res;
    }

    public SearchResult getSearchResult() {
        return result;
    }

    public SearchPatternBoard getSearchPattern() {
        return result.getPattern();
    }

    /** Runs the whole search; the result's searchDone is called at its end. */
    public abstract void doSearch(CancelStatus cancel);

    /** What a thread matches the games with. */
    protected SearchPatternBoard createSearchTask() {
        return getSearchPattern();
    }

    protected abstract LocalSearchThread<R> createThread(CancelStatus cancel, SearchGameSource<R> games);

    /** Searches all games of the source; returns when they are read or the search is cancelled. */
    protected void searchDatabase(CancelStatus cancel, SearchGameSource<R> games) throws InterruptedException, ExecutionException {
        int count = Runtime.getRuntime().availableProcessors();
        ExecutorService exec = Executors.newFixedThreadPool(count);
        try {
            List<LocalSearchThread<R>> threads = new ArrayList<>();
            for (int ct = 0; ct < count; ct++)
                threads.add(createThread(cancel, games));
            for (Future<Object> f : exec.invokeAll(threads))
                f.get();
        } finally {
            exec.shutdown();
            games.stop();
        }
    }
}
