package net.alromex.sgf.search;

/**
 * Reads the matches of a search in the order they are found.
 */
public interface ResultIterator {
    /** The next match, waiting for it while the search runs; null at the end. */
    SearchMatchPosition next();

    /** Matches found so far. */
    int getSize();
}
