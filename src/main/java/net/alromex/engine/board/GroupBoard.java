package net.alromex.engine.board;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.alromex.sgf.BoardPosition;

/**
 * Go board that plays moves by the rules: captures, simple ko, suicide as the rule set says.
 * Colors are 0 empty, 1 black, 2 white; points off the board read -1. Points are kept in an
 * array with a border: one extra column on the right and a row above and below, so every
 * neighbour of a board point is an index in the array.
 */
public class GroupBoard implements PlayConf {
    private static final long HASH_SEED = 0x6f5a3c19e2d4b781L;

    /** Index lists and hash keys, shared by copies of a board. */
    public static class SizeInfo {
        /** Row stride in the array: x size plus the border column. */
        public final int width;
        public final short[] indexList;
        public final List<BoardPosition> posList = new ArrayList<>();
        public final int[] dirs;
        final long[][] keys;
        final long sideKey;

        public SizeInfo(int sx, int sy) {
            width = sx + 1;
            dirs = new int[] { 1, -1, width, -width };
            indexList = new short[sx * sy];
            // Fixed seed: equal positions hash alike in every run, as stored hashes need.
            Random rnd = new Random(HASH_SEED);
            keys = new long[2][(sy + 2) * width];
            for (int y = 0, k = 0; y < sy; y++)
                for (int x = 0; x < sx; x++, k++) {
                    int i = (y + 1) * width + x;
                    indexList[k] = (short) i;
                    posList.add(BoardPosition.getPosition(x, y));
                    keys[0][i] = rnd.nextLong();
                    keys[1][i] = rnd.nextLong();
                }
            sideKey = rnd.nextLong();
        }

        public int getIndex(int x, int y) {
            return (y + 1) * width + x;
        }

        public BoardPosition getIndexPos(int i) {
            return BoardPosition.getPosition(i % width, i / width - 1);
        }
    }

    private final int sx, sy, komi2;
    private final RuleSet ruleSet;
    private final SizeInfo sizeInfo;
    private final byte[] board;
    private final int[] captures;
    private int nextToPlay = 1;
    /** Point the color koColor may not play on now; 0 when there is no ko. */
    private int koIdx, koColor;
    private Group[] groupAt;

    /** Groups with at most one liberty first, lib1Count of them, then the others. */
    Group[] allGroups;
    int lib1Count;
    int groupCount;

    public GroupBoard(int sx, int sy, int komi2, RuleSet ruleSet) {
        this.sx = sx;
        this.sy = sy;
        this.komi2 = komi2;
        this.ruleSet = ruleSet;
        sizeInfo = new SizeInfo(sx, sy);
        board = new byte[(sy + 2) * sizeInfo.width];
        Arrays.fill(board, (byte) -1);
        for (short i : sizeInfo.indexList)
            board[i] = 0;
        captures = new int[3];
        updateGroups();
    }

    /** Copy that plays on independently of the original. */
    public GroupBoard(GroupBoard o) {
        sx = o.sx;
        sy = o.sy;
        komi2 = o.komi2;
        ruleSet = o.ruleSet;
        sizeInfo = o.sizeInfo;
        board = o.board.clone();
        captures = o.captures.clone();
        nextToPlay = o.nextToPlay;
        koIdx = o.koIdx;
        koColor = o.koColor;
        // Groups are never changed, only replaced, so the arrays can be shared.
        groupAt = o.groupAt;
        allGroups = o.allGroups;
        lib1Count = o.lib1Count;
        groupCount = o.groupCount;
    }

    public int getXSize() {
        return sx;
    }

    public int getYSize() {
        return sy;
    }

    public int getKomi2() {
        return komi2;
    }

    public RuleSet getRuleSet() {
        return ruleSet;
    }

    public SizeInfo getSizeInfo() {
        return sizeInfo;
    }

    public int getIndex(int x, int y) {
        return sizeInfo.getIndex(x, y);
    }

    public BoardPosition getIndexPos(int i) {
        return sizeInfo.getIndexPos(i);
    }

    public int getMoveColor(int x, int y) {
        if (x < 0 || y < 0 || x >= sx || y >= sy)
            return -1;
        return board[getIndex(x, y)];
    }

    public int getMoveColor(BoardPosition pos) {
        return pos == null || !pos.isBoard() ? -1 : getMoveColor(pos.getX(), pos.getY());
    }

    public int getNextToPlay() {
        return nextToPlay;
    }

    public void setNextToPlay(int color) {
        nextToPlay = color;
    }

    /** Point where the side to play may not retake a ko, or null. */
    public BoardPosition getKoPos() {
        return koIdx != 0 && koColor == nextToPlay ? getIndexPos(koIdx) : null;
    }

    /** Stones this color has captured. */
    public int getCaptures(int color) {
        return captures[color];
    }

    /** Group of the stone at pos, null on an empty point. */
    public Group getGroup(BoardPosition pos) {
        return getMoveColor(pos) > 0 ? groupAt[getIndex(pos.getX(), pos.getY())] : null;
    }

    /** Puts a setup stone (color 0 empties the point) without captures and clears the ko. */
    public void setStone(BoardPosition pos, int color) {
        board[getIndex(pos.getX(), pos.getY())] = (byte) color;
        koIdx = 0;
        updateGroups();
    }

    /** Whether color may play at pos; a null or off-board pos is a pass, always legal. */
    public boolean isLegal(int color, BoardPosition pos) {
        if (pos == null || !pos.isBoard())
            return true;
        int i = getIndex(pos.getX(), pos.getY());
        if (board[i] != 0 || (i == koIdx && color == koColor))
            return false;
        if (ruleSet.isSuicideAllowed())
            return true;
        for (int d : sizeInfo.dirs) {
            int c = board[i + d];
            if (c == 0)
                return true;
            // Own group keeps a liberty besides this point; opponent group loses its last one.
            if (c > 0 && (c == color ? groupAt[i + d].libs.length > 1 : groupAt[i + d].libs.length == 1))
                return true;
        }
        return false;
    }

    /**
     * Plays a move, or a pass when pos is null or off the board, and gives the turn to the other
     * color. An illegal move changes nothing and gives false.
     */
    public boolean play(int color, BoardPosition pos) {
        if (!isLegal(color, pos))
            return false;
        koIdx = 0;
        nextToPlay = 3 - color;
        if (pos == null || !pos.isBoard())
            return true;
        int i = getIndex(pos.getX(), pos.getY()), taken = 0, last = 0;
        board[i] = (byte) color;
        for (int d : sizeInfo.dirs) {
            int n = i + d;
            // A neighbour group whose one liberty was this point is taken; groupAt is from before
            // the move.
            if (board[n] == 3 - color && groupAt[n].libs.length == 1) {
                taken += remove(groupAt[n]);
                last = n;
            }
        }
        captures[color] += taken;
        updateGroups();
        Group g = groupAt[i];
        if (g.libs.length == 0) {
            captures[3 - color] += remove(g);
            updateGroups();
        } else if (taken == 1 && g.stones.length == 1 && g.libs.length == 1) {
            koIdx = last;
            koColor = 3 - color;
        }
        return true;
    }

    /** Hash of the stones and the side to play, equal for equal positions. */
    public long getHash() {
        long h = nextToPlay == 2 ? sizeInfo.sideKey : 0;
        for (short i : sizeInfo.indexList)
            if (board[i] > 0)
                h ^= sizeInfo.keys[board[i] - 1][i];
        return h;
    }

    public boolean isCorrectHash(long hash) {
        return hash == getHash();
    }

    private int remove(Group g) {
        for (int s : g.stones)
            board[s] = 0;
        return g.stones.length;
    }

    private void updateGroups() {
        Group[] at = new Group[board.length];
        List<Group> list = new ArrayList<>();
        for (short i : sizeInfo.indexList) {
            if (board[i] > 0 && at[i] == null) {
                Group g = chain(i);
                for (int s : g.stones)
                    at[s] = g;
                list.add(g);
            }
        }
        list.sort(Comparator.comparing(g -> g.libs.length > 1));
        lib1Count = (int) list.stream().filter(g -> g.libs.length <= 1).count();
        allGroups = list.toArray(new Group[0]);
        groupCount = allGroups.length;
        groupAt = at;
    }

    private Group chain(int start) {
        int c = board[start];
        List<Integer> stones = new ArrayList<>(List.of(start));
        Set<Integer> libs = new LinkedHashSet<>();
        BitSet seen = new BitSet();
        seen.set(start);
        for (int k = 0; k < stones.size(); k++)
            for (int d : sizeInfo.dirs) {
                int n = stones.get(k) + d;
                if (board[n] == 0)
                    libs.add(n);
                else if (board[n] == c && !seen.get(n)) {
                    seen.set(n);
                    stones.add(n);
                }
            }
        return new Group(c, stones.stream().mapToInt(Integer::intValue).toArray(),
                libs.stream().mapToInt(Integer::intValue).toArray());
    }
}
