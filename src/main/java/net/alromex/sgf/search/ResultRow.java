package net.alromex.sgf.search;

import net.alromex.sgf.Game;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.util.GameData;

/**
 * One game in a search result list: its file, players and the move where the position stands.
 */
public class ResultRow {
    private final SearchMatchPosition pos;
    private final String black, white;

    /** Reads the players from the game's file. */
    public ResultRow(SearchMatchPosition pos) {
        this.pos = pos;
        Game g = pos.getGame().getSGFGame();
        ValueInfo vi = g != null ? g.getFirstGameinfo() : null;
        black = vi != null && vi.getBlackPlayer() != null ? vi.getBlackPlayer() : "";
        white = vi != null && vi.getWhitePlayer() != null ? vi.getWhitePlayer() : "";
    }

    public SearchMatchPosition getPosition() {
        return pos;
    }

    public GameData getGame() {
        return pos.getGame();
    }

    public String getBlack() {
        return black;
    }

    public String getWhite() {
        return white;
    }
}
