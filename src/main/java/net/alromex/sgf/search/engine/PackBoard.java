package net.alromex.sgf.search.engine;

import java.io.ByteArrayOutputStream;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;

/**
 * Working board for packing games: plays the setup stones and moves of nodes with captures and
 * gives the points each node changed.
 */
public class PackBoard {
    private GroupBoard board;
    private byte[] colors;

    /** Starts an empty board of the size. */
    public void init(int xSize, int ySize) {
        board = new GroupBoard(xSize, ySize, 0, RuleSet.JAPANESE);
        colors = new byte[xSize * ySize];
    }

    /** Puts the node's setup stones and plays its move; true when the node has a move. */
    public boolean apply(Node n) {
        ValueSetup vs = n.getValueSetup();
        if (vs != null)
            for (BoardSetup s : vs.getObjects())
                board.setStone(s.getPosition(), s.getColor());
        ValueMove vm = n.getValueMove();
        if (vm == null || vm.getMove() == null)
            return false;
        BoardMove m = vm.getMove();
        // A move the rules refuse stays on the board as it is written, as the editor shows it.
        if (!board.play(m.getColor(), m.getPosition()) && m.getPosition() != null && m.getPosition().isBoard())
            board.setStone(m.getPosition(), m.getColor());
        return true;
    }

    /** Writes each point changed since the last call as two bytes, point index * 3 + color. */
    void writeChanges(ByteArrayOutputStream out) {
        int xs = board.getXSize();
        for (int i = 0; i < colors.length; i++) {
            int c = board.getMoveColor(i % xs, i / xs);
            if (c != colors[i]) {
                colors[i] = (byte) c;
                out.write((i * 3 + c) >> 8);
                out.write(i * 3 + c);
            }
        }
    }

    /** The colors of the points, index y * x size + x: 0 empty, 1 black, 2 white. */
    public byte[] getColors() {
        writeChanges(new ByteArrayOutputStream());
        return colors.clone();
    }
}
