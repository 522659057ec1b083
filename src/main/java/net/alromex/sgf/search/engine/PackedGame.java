package net.alromex.sgf.search.engine;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.util.GameData;
import net.alromex.sgf.util.GameIdentity;

/**
 * A game packed for storing and searching: the board size, then for each node of the main line
 * the points it changes (two bytes each, point index * 3 + color) and an end marker.
 */
public class PackedGame<R extends GameIdentity> {
    /** End of a node without a move, and of a node with one. */
    public static final int END_NODE = 0xFFFF, END_MOVE = 0xFFFE;

    private final R ref;
    private GameData gameData;
    private PackedGameInfo info;
    private SourceProp sgfType;
    private byte[] packed;

    public PackedGame(R ref) {
        this.ref = ref;
    }

    /** A stored game: packed is what getPacked gave. */
    public PackedGame(R ref, GameData data, byte[] packed) {
        this(ref);
        gameData = data;
        this.packed = packed;
    }

    public R getRef() {
        return ref;
    }

    public GameData getGameData() {
        return gameData;
    }

    public PackedGameInfo getInfo() {
        return info;
    }

    public void setInfo(PackedGameInfo i) {
        info = i;
    }

    public SourceProp getSgfType() {
        return sgfType;
    }

    public void setSgfType(SourceProp type) {
        sgfType = type;
    }

    public byte[] getPacked() {
        return packed;
    }

    public int getXSize() {
        return packed[0] & 0xFF;
    }

    public int getYSize() {
        return packed[1] & 0xFF;
    }

    /** Equal for games of equal positions. */
    public long getHash() {
        return Arrays.hashCode(packed) * 31L + packed.length;
    }

    /** Packs the main line of game on board; false for a board too large to pack. */
    public boolean packGame(Game game, GameData data, PackBoard board) {
        gameData = data;
        int xs = game.getXSize(), ys = game.getYSize();
        if (xs > 52 || ys > 52)
            return false;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(xs);
        out.write(ys);
        board.init(xs, ys);
        for (Node n : game.getDynamicSequence(game.getRoot())) {
            int end = board.apply(n) ? END_MOVE : END_NODE;
            board.writeChanges(out);
            out.write(end >> 8);
            out.write(end);
        }
        packed = out.toByteArray();
        return true;
    }

    /** The comments of the main line. */
    public String packedGameText(Game game) {
        StringBuilder sb = new StringBuilder();
        for (Node n : game.getDynamicSequence(game.getRoot()))
            if (n.getComment() != null)
                sb.append(sb.length() > 0 ? " " : "").append(n.getComment());
        return sb.toString();
    }

    /** The text values of the game info. */
    public String packedGameinfoText(Game game) {
        ValueInfo vi = game.getFirstGameinfo();
        return vi == null ? "" : String.join(" ", vi.getTextValues().values());
    }
}
