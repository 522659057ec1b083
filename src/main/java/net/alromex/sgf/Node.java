package net.alromex.sgf;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyMove;
import net.alromex.sgf.property.FamilySetup;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.property.ValueSetup;
import net.alromex.sgf.property.ValueTerritory;

/**
 * One SGF node: its property values (at most one per family, kept in family order) and the
 * variations that branch after it. The node's main continuation is the next node of its own
 * variation.
 */
public class Node extends Location {
  private static final long serialVersionUID = 1L;
  private Variation parent;
  private final ArrayList<Variation> children = new ArrayList<Variation>();
  private ArrayList<FamilyValue> values = new ArrayList<FamilyValue>();
  transient int cacheVersion = -1;

  public Node() {
  }

  public Node(FamilyValue val) {
    setFamilyValue(val);
  }

  /** Snapshot of the property values of a node, used by undo. */
  public static class NodeDataCopy {
    private final FamilyValue[] values;

    NodeDataCopy(List<FamilyValue> vals) {
      values = new FamilyValue[vals.size()];
      for (int ct = 0; ct < values.length; ct++)
        values[ct] = (FamilyValue) vals.get(ct).clone();
    }
  }

  public NodeDataCopy getDataClone() {
    return new NodeDataCopy(values);
  }

  /** Replaces the values of this node with copies of the snapshot. */
  void restoreData(NodeDataCopy data) {
    for (FamilyValue v : values)
      v.setNode(null);
    values = new ArrayList<FamilyValue>();
    for (FamilyValue v : data.values)
      setFamilyValue((FamilyValue) v.clone());
  }

  // ---- tree

  @Override
  public Variation getParent() {
    return parent;
  }

  void setParent(Variation p) {
    parent = p;
  }

  public Variation getParentVariation() {
    return parent;
  }

  /** The node from which this node's variation branches, or null. */
  public Node getGrandParentNode() {
    return parent != null ? parent.getParent() : null;
  }

  @Override
  public Game getGame() {
    return parent != null ? parent.getGame() : null;
  }

  @Override
  public int getChildCount() {
    return children.size();
  }

  /** Child count for the given variation order (the same children for both). */
  public int getChildCount(boolean sib) {
    return children.size();
  }

  @Override
  public Variation getChildAt(int index) {
    return children.get(index);
  }

  public Variation getChildAt(boolean sib, int index) {
    return children.get(index);
  }

  public Variation getVariationAt(int index) {
    return children.get(index);
  }

  @Override
  public int getIndex(Location child) {
    return children.indexOf(child);
  }

  @Override
  void insertChild(int index, Location child) {
    Variation v = (Variation) child;
    children.add(index, v);
    v.setParent(this);
  }

  @Override
  void removeChild(Location child) {
    if (children.remove(child))
      ((Variation) child).setParent(null);
  }

  /** Adds the move of each continuation (next node and first nodes of the child variations). */
  public void addContinuationMoves(LinkedHashMap<Node, BoardMove> moves) {
    Node next = (Node) getNext();
    if (next != null && next.getBoardMove() != null)
      moves.put(next, next.getBoardMove());
    for (Variation v : children) {
      Node n = v.getChildAt(0);
      if (n.getBoardMove() != null)
        moves.put(n, n.getBoardMove());
    }
  }

  // ---- values

  /** The values of this node in family order. */
  public List<FamilyValue> getFamilyValues() {
    return values;
  }

  public FamilyValue getFamilyValue(FamilyDef family) {
    for (FamilyValue v : values)
      if (v.getFamily() == family)
        return v;
    return null;
  }

  /** Sets the value of its family, replacing an old one. */
  public void setFamilyValue(FamilyValue val) {
    FamilyDef f = val.getFamily();
    int ct = 0;
    for (; ct < values.size(); ct++) {
      FamilyValue v = values.get(ct);
      if (v.getFamily() == f) {
        v.setNode(null);
        values.set(ct, val);
        val.setNode(this);
        return;
      }
      if (v.getFamily().getOrder() > f.getOrder())
        break;
    }
    values.add(ct, val);
    val.setNode(this);
  }

  public FamilyValue removeFamilyValue(FamilyDef family) {
    FamilyValue v = getFamilyValue(family);
    if (v != null) {
      values.remove(v);
      v.setNode(null);
    }
    return v;
  }

  public ValueMove getValueMove() {
    return (ValueMove) getFamilyValue(FamilyMove.getFamilyMove());
  }

  public ValueSetup getValueSetup() {
    return (ValueSetup) getFamilyValue(FamilySetup.getFamilySetup());
  }

  public ValueMark getValueMark() {
    return (ValueMark) getFamilyValue(FamilyMark.getFamilyMark());
  }

  public ValueComment getValueComment() {
    return (ValueComment) getFamilyValue(FamilyComment.getFamilyComment());
  }

  public ValueFigure getValueFigure() {
    return (ValueFigure) getFamilyValue(FamilyFigure.getFamilyFigure());
  }

  public ValueInfo getValueInfo() {
    return (ValueInfo) getFamilyValue(FamilyInfo.getFamilyInfo());
  }

  public ValueTerritory getValueTerritory() {
    return (ValueTerritory) getFamilyValue(FamilyTerritory.getFamilyTerritory());
  }

  /** The move of this node, or null. */
  public BoardMove getBoardMove() {
    ValueMove vm = getValueMove();
    return vm != null ? vm.getMove() : null;
  }

  /** The comment text, or null. */
  public String getComment() {
    ValueComment vc = getValueComment();
    return vc != null ? vc.getComment() : null;
  }

  /**
   * Collects the board objects of this node: those shown on the board into visible, the figure's
   * view points into invisible.
   */
  public void getBoardObjects(Game g, Collection<BoardObject> visible, Collection<BoardObject> invisible) {
    for (FamilyValue v : values) {
      if (v instanceof ValueFigure) {
        if (((ValueFigure) v).getView() != null)
          invisible.addAll(((ValueFigure) v).getView());
      } else if (v instanceof BoardObjectSource)
        ((BoardObjectSource) v).collectBoardObjects(visible);
    }
  }

  /** Brings the cached move numbers, ko points and warnings of the game up to date. */
  public void checkCache() {
    Game g = getGame();
    if (g != null && cacheVersion != g.getVersion())
      g.updateCache();
  }

  @Override
  public String toString() {
    return "Node" + values;
  }
}
