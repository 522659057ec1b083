/*
 * Keeps search rows in one list sorted by file URI, then game number. addResults wraps each match
 * in a ResultRow, which reads the players from the game's file, and passes the rows to
 * mergeResults, which appends them and re-sorts the whole list.
 */
package net.alromex.sgf.search.postproc;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.alromex.sgf.search.ResultRow;
import net.alromex.sgf.search.SearchMatchPosition;

/**
 * Keeps the rows of a search sorted by file and game number.
 */
public class SearchSorter {
    private static final Comparator<ResultRow> ORDER = Comparator
        .comparing((ResultRow r) -> r.getGame().getUriString()).thenComparingInt(r -> r.getGame().getGameNro());

    private final List<ResultRow> result = new ArrayList<>();

    public List<ResultRow> getResult() {
        return result;
    }

    public void mergeResults(List<ResultRow> rows) {
        result.addAll(rows);
        // List.sort is stable, so rows with the same URI and game number keep the order in which
        // they were merged.
        result.sort(ORDER);
    }

    public void addResults(List<SearchMatchPosition> res) {
        List<ResultRow> rows = new ArrayList<>();
        for (SearchMatchPosition p : res)
            rows.add(new ResultRow(p));
        mergeResults(rows);
    }
}
