/*
 * Stores any set of on-board points in a sorted set and keeps the inherited rectangle as their
 * bounding box. Membership, size, the point set and the packed SGF string all read that one set.
 */
package net.alromex.sgf;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

/**
 * An area of any set of board points. The rectangle of the base class is its bounding box.
 */
public class ComplexArea extends BoardArea {
  private static final long serialVersionUID = 1L;
  private final TreeSet<BoardPosition> points = new TreeSet<BoardPosition>();

  public ComplexArea(Collection<BoardPosition> pos) {
    super(0, 0, -1, -1);
    // Bounds start at extremes so the first kept point sets both. For example, points (3,5) and
    // (7,2) give low 3,2 and high 7,5.
    lowX = lowY = Integer.MAX_VALUE;
    highX = highY = -1;
    for (BoardPosition p : pos) {
      if (p == null || !p.isBoard())
        continue;
      points.add(p);
      lowX = Math.min(lowX, p.getX());
      lowY = Math.min(lowY, p.getY());
      highX = Math.max(highX, p.getX());
      highY = Math.max(highY, p.getY());
    }
    // With no points, low returns to 0 and high stays -1, the same empty rectangle passed to
    // super.
    if (points.isEmpty())
      lowX = lowY = 0;
  }

  @Override
  public boolean isIncluded(int x, int y) {
    // Negative coordinates are rejected before getPosition is called.
    return x >= 0 && y >= 0 && points.contains(BoardPosition.getPosition(x, y));
  }

  @Override
  public int size() {
    return points.size();
  }

  @Override
  public Set<BoardPosition> getPointSet() {
    // This is the live set, so changing it changes the area without updating the bounds.
    return points;
  }

  @Override
  public String toPackedString() {
    StringBuilder sb = new StringBuilder();
    for (BoardPosition p : points)
      sb.append(p.toSGFPos());
    return sb.toString();
  }
}
