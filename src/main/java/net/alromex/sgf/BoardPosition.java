package net.alromex.sgf;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.alromex.sgf.view.BoardTransform;

/**
 * Immutable board coordinate, 0-based from the upper left corner. Instances are interned, so they
 * compare with ==. The position (-1,-1) is the pass, which is not on the board.
 */
public final class BoardPosition implements Serializable, Comparable<BoardPosition> {
  private static final long serialVersionUID = 1L;
  /** Largest coordinate that can be packed. */
  public static final int MAX = 61;
  private static final BoardPosition[] cache = new BoardPosition[4096];
  public static final BoardPosition PASS = getPosition(-1, -1);

  private final int x, y;

  private BoardPosition(int x, int y) {
    this.x = x;
    this.y = y;
  }

  /** Interned position; x and y range from -1 (pass) to MAX. */
  public static BoardPosition getPosition(int x, int y) {
    int p = pack(x, y);
    BoardPosition bp = cache[p];
    if (bp == null) {
      bp = new BoardPosition(x, y);
      cache[p] = bp;
    }
    return bp;
  }

  private static int pack(int x, int y) {
    if (x < -1 || y < -1 || x > MAX || y > MAX)
      throw new IllegalArgumentException("position " + x + "," + y);
    return (x + 2) | ((y + 2) << 6);
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  /** Whether this is a board point (not the pass). */
  public boolean isBoard() {
    return x >= 0 && y >= 0;
  }

  /** Packed position in the low 12 bits; never 0. */
  public int getPackedPosition() {
    return pack(x, y);
  }

  /** Position of a packed value; null for 0. The 4 high bits (the extra) are ignored. */
  public static BoardPosition getPackedPosition(short packed) {
    int p = packed & 0xfff;
    if (p == 0)
      return null;
    return getPosition((p & 0x3f) - 2, (p >> 6) - 2);
  }

  /** The 4 bit extra value (such as a color) kept in the high bits of a packed value. */
  public static int getPackedExtra(short packed) {
    return (packed >> 12) & 0xf;
  }

  public static short alterPackedExtra(short packed, int extra) {
    return (short) ((packed & 0xfff) | ((extra & 0xf) << 12));
  }

  /** On-board neighbours of this point. */
  public List<BoardPosition> neigborhoods(GameConf conf) {
    List<BoardPosition> l = new ArrayList<BoardPosition>(4);
    if (x > 0)
      l.add(getPosition(x - 1, y));
    if (y > 0)
      l.add(getPosition(x, y - 1));
    if (x + 1 < conf.getXSize())
      l.add(getPosition(x + 1, y));
    if (y + 1 < conf.getYSize())
      l.add(getPosition(x, y + 1));
    return l;
  }

  /** Iterates the board points row by row, followed by the pass when withPass is set. */
  public static Iterator<BoardPosition> iterateBoard(GameConf conf, boolean withPass) {
    return getIterable(conf, withPass).iterator();
  }

  public static Iterable<BoardPosition> getIterable(GameConf conf, boolean withPass) {
    List<BoardPosition> l = new ArrayList<BoardPosition>(conf.getXSize() * conf.getYSize() + 1);
    for (int yy = 0; yy < conf.getYSize(); yy++)
      for (int xx = 0; xx < conf.getXSize(); xx++)
        l.add(getPosition(xx, yy));
    if (withPass)
      l.add(PASS);
    return l;
  }

  private static char sgfChar(int c) {
    return (char) (c < 26 ? 'a' + c : 'A' + c - 26);
  }

  private static int sgfValue(char c) {
    if (c >= 'a' && c <= 'z')
      return c - 'a';
    if (c >= 'A' && c <= 'Z')
      return c - 'A' + 26;
    return -2;
  }

  /** SGF form such as "dd"; the pass gives "". */
  public String toSGFPos() {
    if (!isBoard())
      return "";
    return "" + sgfChar(x) + sgfChar(y);
  }

  /** Position of an SGF point ("" is the pass); null when malformed. */
  public static BoardPosition getSGFPositionNew(String s) {
    if (s == null)
      return null;
    if (s.isEmpty())
      return PASS;
    if (s.length() != 2)
      return null;
    int xx = sgfValue(s.charAt(0)), yy = sgfValue(s.charAt(1));
    if (xx < 0 || yy < 0 || xx > MAX || yy > MAX)
      return null;
    return getPosition(xx, yy);
  }

  /** GTP form such as "D16" (column letters skip I, rows count from the bottom). */
  public String toGtpPos(GameConf conf) {
    if (!isBoard())
      return "pass";
    return "" + (char) (x < 8 ? 'A' + x : 'B' + x) + (conf.getYSize() - y);
  }

  /** The transformed position, or null when it falls off the board. */
  public BoardPosition transform(BoardTransform trans, GameConf conf) {
    if (!isBoard())
      return this;
    return trans.transform(this, conf);
  }

  public boolean canTransform(BoardTransform trans, GameConf conf) {
    return transform(trans, conf) != null;
  }

  public boolean isSelectedWith(BoardArea area) {
    return area != null && area.contains(this);
  }

  @Override
  public int compareTo(BoardPosition o) {
    return getPackedPosition() - o.getPackedPosition();
  }

  @Override
  public String toString() {
    return "(" + x + "," + y + ")";
  }

  private Object readResolve() throws ObjectStreamException {
    return getPosition(x, y);
  }
}
