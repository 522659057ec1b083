package net.alromex.sgf.search.engine;

import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.search.ResultIterator;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.search.SearchPatternBoard;

/**
 * The matches of one search for a pattern, added by the search threads and read through
 * iterators while the search runs.
 */
public class SearchResult {
    private final SearchPatternBoard pattern;
    private final List<EngineMatchPosition> matches = new ArrayList<>();
    private boolean done;

    public SearchResult(SearchPatternBoard pattern) {
        this.pattern = pattern;
    }

    public SearchPatternBoard getPattern() {
        return pattern;
    }

    /** Adds a match; false once the pattern's match limit is reached. */
    public synchronized boolean addMatch(EngineMatchPosition m) {
        if (matches.size() >= pattern.getMatchLimit())
            return false;
        matches.add(m);
        notifyAll();
        return true;
    }

    /** Called once when no more matches come. */
    public synchronized void searchDone() {
        done = true;
        notifyAll();
    }

    /** Reads the matches in the order found; next waits for the next one until the search is done. */
    public ResultIterator iterator() {
        return new ResultIterator() {
            private int pos;

            @Override
            public SearchMatchPosition next() {
                synchronized (SearchResult.this) {
                    while (pos >= matches.size() && !done) {
                        try {
                            SearchResult.this.wait();
                        } catch (InterruptedException e) {
                            return null;
                        }
                    }
                    return pos < matches.size() ? matches.get(pos++) : null;
                }
            }

            @Override
            public int getSize() {
                synchronized (SearchResult.this) {
                    return matches.size();
                }
            }
        };
    }
}
