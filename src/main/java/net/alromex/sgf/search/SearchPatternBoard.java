package net.alromex.sgf.search;

import java.util.List;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.search.engine.EngineMatchPosition;
import net.alromex.sgf.search.engine.PackBoard;
import net.alromex.sgf.search.engine.PackedGame;

/**
 * The position searched for: the stones of a position, on the whole board or in an area of it.
 * A game holds it where each point of the area has the same color (or is empty) as here, whatever
 * the order of the moves that led there.
 */
public class SearchPatternBoard {
    /** Games listed at most by one search. */
    public static final int MATCH_LIMIT = 1000;

    private final int xSize, ySize;
    private final byte[] colors;
    /** Indexes of the points compared. */
    private final int[] points;

    /** The position after the nodes of path (from the root node), in area or on the whole board when area is null. */
    public SearchPatternBoard(Game game, List<Node> path, BoardArea area) {
        xSize = game.getXSize();
        ySize = game.getYSize();
        PackBoard board = new PackBoard();
        board.init(xSize, ySize);
        for (Node n : path)
            board.apply(n);
        colors = board.getColors();
        if (area == null)
            area = BoardArea.getArea(0, 0, xSize - 1, ySize - 1);
        points = area.getPointSet().stream().filter(p -> p.getX() < xSize && p.getY() < ySize)
            .mapToInt(p -> p.getY() * xSize + p.getX()).toArray();
    }

    public int getMatchLimit() {
        return MATCH_LIMIT;
    }

    /** The first node of the game's main line that holds the pattern, or null. */
    public EngineMatchPosition match(PackedGame<?> game) {
        byte[] p = game.getPacked();
        if (game.getXSize() != xSize || game.getYSize() != ySize)
            return null;
        byte[] board = new byte[colors.length];
        int node = 0, moves = 0;
        for (int i = 2; i + 1 < p.length; i += 2) {
            int v = (p[i] & 0xFF) << 8 | p[i + 1] & 0xFF;
            if (v < PackedGame.END_MOVE) {
                board[v / 3] = (byte) (v % 3);
                continue;
            }
            if (v == PackedGame.END_MOVE)
                moves++;
            if (matches(board))
                return new EngineMatchPosition(game.getGameData(), node, moves);
            node++;
        }
        return null;
    }

    private boolean matches(byte[] board) {
        for (int i : points)
            if (board[i] != colors[i])
                return false;
        return true;
    }
}
