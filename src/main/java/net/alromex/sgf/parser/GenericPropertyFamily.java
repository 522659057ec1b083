package net.alromex.sgf.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Game;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.FamilyUnknown;

/**
 * A property family that handles a fixed set of SGF property ids, with the value helpers the
 * families share.
 */
public abstract class GenericPropertyFamily extends FamilyDef {
  private static final long serialVersionUID = 1L;
  private static Map<String, GenericPropertyFamily> byId;
  private final Set<String> ids;

  protected GenericPropertyFamily(String name, int order, String... ids) {
    super(name, order);
    this.ids = Collections.unmodifiableSet(new LinkedHashSet<String>(Arrays.asList(ids)));
  }

  /** The property ids of this family. */
  public Set<String> getPropertyIds() {
    return ids;
  }

  /** All known families, in node order. */
  public static List<GenericPropertyFamily> getFamilies() {
    return Arrays.asList(FamilyInfo.getFamilyInfo(), FamilyFigure.getFamilyFigure(), FamilySetup.getFamilySetup(),
        FamilyMove.getFamilyMove(), FamilyMark.getFamilyMark(), FamilyTerritory.getFamilyTerritory(),
        FamilyComment.getFamilyComment(), FamilyUnknown.getFamilyUnknown());
  }

  /** The family of a property id; FamilyUnknown for ids no family knows. */
  public static synchronized GenericPropertyFamily getFamily(String id) {
    if (byId == null) {
      byId = new HashMap<String, GenericPropertyFamily>();
      for (GenericPropertyFamily f : getFamilies())
        for (String i : f.getPropertyIds())
          byId.put(i, f);
    }
    GenericPropertyFamily f = byId.get(id);
    return f != null ? f : FamilyUnknown.getFamilyUnknown();
  }

  protected static SGFReadWarning warning(String id, Object val) {
    return new SGFReadWarning(SGFReadError.ERR_VALUE, "Bad value " + id + "[" + val + "]", 0);
  }

  /** A point, or null (with a warning) when malformed or off the board. */
  protected static BoardPosition readPoint(Game g, String id, String v, List<SGFReadError> errors) {
    BoardPosition p = BoardPosition.getSGFPositionNew(v.trim());
    if (p == null || p.isBoard() && (p.getX() >= g.getXSize() || p.getY() >= g.getYSize())) {
      errors.add(warning(id, v));
      return null;
    }
    return p;
  }

  /** The points of a list of points and compressed rectangles ("aa:cc"); no pass. */
  protected static List<BoardPosition> readPoints(Game g, String id, List<String> raw, List<SGFReadError> errors) {
    List<BoardPosition> l = new ArrayList<BoardPosition>();
    for (String v : raw) {
      int c = v.indexOf(':');
      BoardPosition a = readPoint(g, id, c < 0 ? v : v.substring(0, c), errors);
      BoardPosition b = c < 0 ? a : readPoint(g, id, v.substring(c + 1), errors);
      if (a == null || b == null || !a.isBoard() || !b.isBoard()) {
        if (a != null && b != null)
          errors.add(warning(id, v));
        continue;
      }
      for (int y = Math.min(a.getY(), b.getY()); y <= Math.max(a.getY(), b.getY()); y++)
        for (int x = Math.min(a.getX(), b.getX()); x <= Math.max(a.getX(), b.getX()); x++)
          l.add(BoardPosition.getPosition(x, y));
    }
    return l;
  }

  /** Adds the SGF point of each object to the list of its getTypeCode in out. */
  protected static void writeObjects(Iterable<? extends BoardObject> objs, Map<String, List<String>> out) {
    if (objs == null)
      return;
    for (BoardObject o : objs)
      out.computeIfAbsent(o.getTypeCode(), k -> new ArrayList<String>()).add(o.getPosition().toSGFPos());
  }

  protected Object readResolve() {
    for (GenericPropertyFamily f : getFamilies())
      if (f.getClass() == getClass())
        return f;
    return this;
  }
}
