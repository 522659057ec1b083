package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes game trees as SGF text. The root node starts with FF[4] and CA[UTF-8] in place of its own
 * FF and CA, because the output stream (SGFOutStream) is UTF-8. Lines are broken between nodes.
 */
public class SGFWriter {
  private static final int LINE_LENGTH = 72;

  private Writer out;
  private int column;

  /** conf may be null. */
  public void writeGame(Writer out, NodeDataContainer game, GameIOConfig conf) throws IOException {
    this.out = out;
    column = 0;
    writeTree(game, true);
    out.write('\n');
  }

  private void writeTree(NodeDataContainer tree, boolean root) throws IOException {
    write("(");
    List<LinkedHashMap<String, List<String>>> nodes = tree.getNodes();
    for (int i = 0; i < nodes.size(); i++) {
      boolean first = root && i == 0;
      if (column > LINE_LENGTH || (root && i == 1)) {
        newLine();
      }
      write(first ? ";FF[4]CA[UTF-8]" : ";");
      for (Map.Entry<String, List<String>> p : nodes.get(i).entrySet()) {
        if (first && (p.getKey().equals("FF") || p.getKey().equals("CA"))) {
          continue;
        }
        write(p.getKey());
        for (String v : p.getValue().isEmpty() ? List.of("") : p.getValue()) {
          write("[" + v.replace("\\", "\\\\").replace("]", "\\]") + "]");
        }
      }
    }
    for (NodeDataContainer v : tree.getVariations()) {
      if (column > 0) {
        newLine();
      }
      writeTree(v, false);
    }
    write(")");
  }

  private void write(String s) throws IOException {
    out.write(s);
    int nl = s.lastIndexOf('\n');
    column = nl < 0 ? column + s.length() : s.length() - nl - 1;
  }

  private void newLine() throws IOException {
    out.write('\n');
    column = 0;
  }
}
