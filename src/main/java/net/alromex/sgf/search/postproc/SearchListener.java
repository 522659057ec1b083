package net.alromex.sgf.search.postproc;

import java.util.List;

import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.util.CancelStatus;

/**
 * Shown the rows of a search while ResultCollector collects them.
 */
public interface SearchListener {
    /** The running search, which the listener may cancel. */
    interface SearchHandle {
        void cancel();
    }

    void searchStart(SearchHandle handle);

    /** All rows so far; called again when more come. */
    void searchResults(CancelStatus cancel, List<ResultRow> rows);

    void searchCancelled();

    void searchDone();
}
