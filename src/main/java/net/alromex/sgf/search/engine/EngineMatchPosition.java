package net.alromex.sgf.search.engine;

import net.alromex.sgf.search.SearchMatchPosition;
import net.alromex.sgf.util.GameData;

/**
 * Where the search engine found the position in a game: the node on the game's main line and
 * the number of moves played up to it.
 */
public class EngineMatchPosition implements SearchMatchPosition {
    private final GameData game;
    private final int nodeIndex;
    private final int moveNro;

    public EngineMatchPosition(GameData game, int nodeIndex, int moveNro) {
        this.game = game;
        this.nodeIndex = nodeIndex;
        this.moveNro = moveNro;
    }

    @Override
    public GameData getGame() {
        return game;
    }

    @Override
    public int getNodeIndex() {
        return nodeIndex;
    }

    @Override
    public int getMoveNro() {
        return moveNro;
    }
}
