package net.alromex.engine.board;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alromex.sgf.BoardPosition;

/**
 * Connected stones of one color with their liberties, kept as board array indices. A group is
 * never changed; the board makes new ones after each change.
 */
public class Group {
    final int color;
    final int[] stones;
    final int[] libs;

    Group(int color, int[] stones, int[] libs) {
        this.color = color;
        this.stones = stones;
        this.libs = libs;
    }

    public int getColor() {
        return color;
    }

    public Set<BoardPosition> getLiberties(GroupBoard board) {
        Set<BoardPosition> res = new HashSet<>();
        for (int i : libs)
            res.add(board.getIndexPos(i));
        return res;
    }

    public List<BoardPosition> getStones(GroupBoard board) {
        List<BoardPosition> res = new ArrayList<>();
        for (int i : stones)
            res.add(board.getIndexPos(i));
        return res;
    }
}
