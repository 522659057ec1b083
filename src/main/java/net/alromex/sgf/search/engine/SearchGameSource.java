package net.alromex.sgf.search.engine;

import net.alromex.sgf.util.GameIdentity;

/**
 * The games a search reads, shared by its threads.
 */
public interface SearchGameSource<R extends GameIdentity> {
    /** The next game, or null when all are read. */
    PackedGame<R> getNextGame();

    int getReadGameCount();

    /** Releases what the source holds; no games are read after it. */
    void stop();

    int size();
}
