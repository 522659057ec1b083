package net.alromex.sgf;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of nodes. The root variation belongs to the game; other variations hang from the
 * node after which they branch, as alternatives to that node's next node.
 */
public class Variation extends Location {
  private static final long serialVersionUID = 1L;
  private Node parent;
  private Game game;
  private final ArrayList<Node> nodes = new ArrayList<Node>();

  public Variation() {
  }

  /** Root variation of a game. */
  Variation(Game g) {
    game = g;
  }

  void setGame(Game g) {
    game = g;
  }

  @Override
  public Node getParent() {
    return parent;
  }

  void setParent(Node p) {
    parent = p;
  }

  /** The node this variation branches from (sib is accepted for both variation orders). */
  public Node getParentNode(boolean sib) {
    return parent;
  }

  @Override
  public Game getGame() {
    return parent != null ? parent.getGame() : game;
  }

  @Override
  public int getChildCount() {
    return nodes.size();
  }

  @Override
  public Node getChildAt(int index) {
    return nodes.get(index);
  }

  public Node getNodeAt(int index) {
    return nodes.get(index);
  }

  public Node getLastNode() {
    return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
  }

  public List<Node> getNodes() {
    return nodes;
  }

  @Override
  public int getIndex(Location child) {
    for (int ct = 0; ct < nodes.size(); ct++)
      if (nodes.get(ct) == child)
        return ct;
    return -1;
  }

  @Override
  void insertChild(int index, Location child) {
    Node n = (Node) child;
    nodes.add(index, n);
    n.setParent(this);
  }

  @Override
  void removeChild(Location child) {
    int inx = getIndex(child);
    if (inx >= 0) {
      nodes.remove(inx);
      ((Node) child).setParent(null);
    }
  }

  public void addNode(Node n) {
    insertChild(nodes.size(), n);
  }

  @Override
  public String toString() {
    return "Variation[" + nodes.size() + "]";
  }
}
