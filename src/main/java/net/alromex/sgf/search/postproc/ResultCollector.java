/*
 * Merges search results from several registered sources into a shared sorter and streams them to a
 * listener. Producer threads call addRows or addResults to merge rows and bump a version counter,
 * and sourceDone to record each source's outcome, signalling one lock. A single reader runs
 * readResults, which reports the sorted list, then blocks in waitResults until the version changes
 * or every source has finished.
 */
package net.alromex.sgf.search.postproc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.util.CancelStatus;

public class ResultCollector {

    private final SearchListener.SearchHandle handle;

    private final SearchSorter sorter;

    /**
     * Counts sources whose first non-null outcome has arrived.
     */
    private int sourcesDone;
    /**
     * Rebuilt on each sourceDone as the number of outcomes other than Boolean.TRUE.
     */
    private int sourcesFailed = 0;

    private int resultVersion = 0;
    private final Object resultLock = new Object();

    /**
     * A null value marks a pending source; statusRO is a read-only view of it.
     */
    private Map<String, Object> status = Collections.synchronizedMap(new HashMap<>());
    private Map<String, Object> statusRO = Collections.unmodifiableMap(status);


    public ResultCollector(SearchListener.SearchHandle handle, SearchSorter sorter) {
        this.handle = handle;
        this.sorter = sorter;
    }

    public boolean isSource(String source) {
        return status.containsKey(source);
    }

    public void addSource(String source) {
        status.put(source, null);
    }

    public Map<String, Object> getStatus() {
        return statusRO;
    }

    public List<ResultRow> getResult() {
        return sorter.getResult();
    }

    public boolean done() {
        // With no registered sources this is true at once, so the reader reports once and stops.
        return sourcesDone >= status.size();
    }

    public boolean failed() {
        return sourcesFailed != 0;
    }

    public void addRows(List<ResultRow> res) {
        if (res.isEmpty()) return;
        // The reader locks the same list while reporting, so it never sees a half-merged result.
        synchronized (sorter.getResult()) {
            sorter.mergeResults(res);
        }
        synchronized (resultLock) {
            resultVersion++;
            resultLock.notifyAll();
        }
    }

    public void addResults(ArrayList<SearchMatchPosition> res) {
        if (res.isEmpty()) return;
        synchronized (sorter.getResult()) {
            sorter.addResults(res);
        }
        synchronized (resultLock) {
            resultVersion++;
            resultLock.notifyAll();
        }
    }

    public void sourceDone(String src, Object result) {
        if (result == null) return;
        synchronized (resultLock) {
            // Only a source's first outcome counts, so reporting twice cannot push done() past its
            // real total.
            if (status.get(src) == null) sourcesDone++;
            status.put(src, result);
            // Recounted from scratch: outcomes TRUE, "error" and pending null give one failure.
            sourcesFailed = 0;
            for (Object res : status.values()) {
                if (res != null && res != Boolean.TRUE) {
                    sourcesFailed++;
                }
            }
            // Wakes the reader so it can notice that all sources are done.
            resultLock.notifyAll();
        }
    }

    public void readResults(final CancelStatus cancel, final SearchListener listener) {
        try {
            listener.searchStart(handle);
            int lastVersion = 0;
            while (!cancel.isCancelled()) {
                synchronized (sorter.getResult()) {
                    listener.searchResults(cancel, sorter.getResult());
                }
                int v = waitResults(lastVersion);
                if (v < 0) {
                    break;
                }
                lastVersion = v;
            }
        } finally {
            // Runs even if the listener throws, so it always hears either cancellation or
            // completion.
            if (cancel.isCancelled()) {
                listener.searchCancelled();
            } else {
                listener.searchDone();
            }
        }
    }

    // Returns -1 once all sources are done and no newer results exist
    private int waitResults(int lastVersion) {
        synchronized (resultLock) {
            if (done()) {
                return (lastVersion == resultVersion) ? -1 : resultVersion;
            }
            try {
                // Rows merged while the last report was shown are reported at once. Otherwise it
                // wakes on new rows or a finished source; an interrupt is ignored and the caller
                // simply re-reports.
                if (lastVersion == resultVersion) {
                    resultLock.wait();
                }
            } catch (InterruptedException ignored) {
            }
            return resultVersion;
        }
    }

}
