package net.alromex.sgf.search;

import net.alromex.sgf.util.GameData;

/**
 * A game found by a search and where the position stands in it.
 */
public interface SearchMatchPosition {
    GameData getGame();

    /** Index of the node on the game's main line, the root node being 0. */
    int getNodeIndex();

    /** Moves played up to that node. */
    int getMoveNro();
}
