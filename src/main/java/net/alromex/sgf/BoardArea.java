/*
 * Holds a rectangle of board points by its two corners, ordered by the constructor so that every
 * query can assume low ≤ high. Areas are built by the factories or parsed from SGF-like packed
 * text. A parsed string is either a rectangle or, for a plain run of two-letter points, a
 * ComplexArea.
 */
package net.alromex.sgf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A rectangular set of board points, from the low corner to the high corner inclusive.
 * ComplexArea holds any set of points.
 */
public class BoardArea implements Serializable {
  private static final long serialVersionUID = 1L;
  protected int lowX, lowY, highX, highY;

  /**
   * Corners may come in any order, e.g. (3,1,1,2) is stored as low (1,1) and high (3,2).
   */
  protected BoardArea(int lx, int ly, int hx, int hy) {
    lowX = Math.min(lx, hx);
    lowY = Math.min(ly, hy);
    highX = Math.max(lx, hx);
    highY = Math.max(ly, hy);
  }

  /** One point. */
  public static BoardArea getArea(int x, int y) {
    return new BoardArea(x, y, x, y);
  }

  /** The rectangle between two corners. */
  public static BoardArea getArea(int lx, int ly, int hx, int hy) {
    return new BoardArea(lx, ly, hx, hy);
  }

  public int getLowX() {
    return lowX;
  }

  public int getLowY() {
    return lowY;
  }

  public int getHighX() {
    return highX;
  }

  public int getHighY() {
    return highY;
  }

  public boolean isIncluded(int x, int y) {
    return x >= lowX && x <= highX && y >= lowY && y <= highY;
  }

  public boolean contains(BoardPosition pos) {
    return pos != null && pos.isBoard() && isIncluded(pos.getX(), pos.getY());
  }

  /** Number of points. */
  public int size() {
    // Inclusive bounds: low (1,1) and high (3,2) give 3 * 2 = 6 points.
    return (highX - lowX + 1) * (highY - lowY + 1);
  }

  public boolean isSingle() {
    return size() == 1;
  }

  public Collection<BoardPosition> getPointSet() {
    List<BoardPosition> l = new ArrayList<BoardPosition>();
    // Points come row by row, from lowY down and from lowX across each row.
    for (int y = lowY; y <= highY; y++)
      for (int x = lowX; x <= highX; x++)
        if (isIncluded(x, y))
          l.add(BoardPosition.getPosition(x, y));
    return l;
  }

  /** SGF-like text: "aa:cc" for a rectangle, the points one after another otherwise. */
  public String toPackedString() {
    return BoardPosition.getPosition(lowX, lowY).toSGFPos() + ":"
        + BoardPosition.getPosition(highX, highY).toSGFPos();
  }

  /** Inverse of toPackedString; null when malformed. */
  public static BoardArea parsePackedString(String s) {
    if (s == null)
      return null;
    // Corners may come in any order: "cc:aa" parses to the same area as "aa:cc", from (0,0) to
    // (2,2).
    if (s.length() == 5 && s.charAt(2) == ':') {
      BoardPosition l = BoardPosition.getSGFPositionNew(s.substring(0, 2));
      BoardPosition h = BoardPosition.getSGFPositionNew(s.substring(3));
      return l == null || h == null ? null : getArea(l.getX(), l.getY(), h.getX(), h.getY());
    }
    // Each point takes two characters, so an odd length cannot be split into points.
    if (s.length() % 2 != 0)
      return null;
    List<BoardPosition> l = new ArrayList<BoardPosition>();
    for (int i = 0; i < s.length(); i += 2) {
      BoardPosition p = BoardPosition.getSGFPositionNew(s.substring(i, i + 2));
      if (p == null)
        return null;
      l.add(p);
    }
    // The empty string passes both checks and gives a ComplexArea with no points.
    return new ComplexArea(l);
  }

  @Override
  public String toString() {
    return "BoardArea[" + toPackedString() + "]";
  }
}
