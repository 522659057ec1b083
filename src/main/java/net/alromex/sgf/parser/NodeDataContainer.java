package net.alromex.sgf.parser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One game tree as raw SGF data, between the file formats and the game model: a sequence of nodes,
 * each with its properties in file order (identifier to values, escapes already removed), and the
 * variations that follow the last node of the sequence.
 */
public class NodeDataContainer {
  private final List<LinkedHashMap<String, List<String>>> nodes = new ArrayList<>();
  private final List<NodeDataContainer> variations = new ArrayList<>();

  public List<LinkedHashMap<String, List<String>>> getNodes() {
    return nodes;
  }

  public List<NodeDataContainer> getVariations() {
    return variations;
  }

  /** Adds an empty node at the end of the sequence and returns its property map. */
  public LinkedHashMap<String, List<String>> addNode() {
    LinkedHashMap<String, List<String>> n = new LinkedHashMap<>();
    nodes.add(n);
    return n;
  }
}
