/*
 * Drives SGFTokenizer and SGFParser directly over UTF-8 bytes and writes games back with
 * SGFWriter. The tests pass -1 to parseFile with SGF text, 2 with NGF and 3 with GIB, and check
 * the SGF property values that result. Each game comes out as a NodeDataContainer, a list of nodes
 * mapping property ids to value lists, with its variations. The first test covers recovery from
 * bad input, and the last covers escaping and a stable write-read-write round trip.
 */
package net.alromex.sgf.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.util.CancelStatus;

class SGFParserTest {
  /**
   * Kept in a field so a test can read the tokenizer's warnings after parse returns.
   */
  private SGFTokenizer token;

  private List<NodeDataContainer> parse(String text, int type, CancelStatus cancel) throws Exception {
    token = new SGFTokenizer(new SGFInStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    SGFParser p = new SGFParser(token, cancel);
    p.parseFile(type, "UTF-8", 0);
    List<NodeDataContainer> games = new ArrayList<>();
    // Games are pulled one at a time only after parseFile has run.
    while (p.hasNext()) {
      games.add(p.next());
    }
    return games;
  }

  private static String write(NodeDataContainer g) throws Exception {
    StringWriter w = new StringWriter();
    new SGFWriter().writeGame(w, g, null);
    return w.toString();
  }

  private static String value(NodeDataContainer g, int node, String id) {
    // Returns the first value of the property in that node, and a missing property makes the call
    // fail with a NullPointerException.
    return g.getNodes().get(node).get(id).get(0);
  }

  @Test
  void malformedInputGivesWarningsOrErrors() throws Exception {
    // Despite the leading junk, the stray "x", the extra ")" and the unclosed comment, two games
    // are recovered, and the open comment keeps the text "open".
    List<NodeDataContainer> games = parse("junk (;B[aa]x;W[bb])) (;C[open", -1, null);
    assertEquals(2, games.size());
    assertEquals("bb", value(games.get(0), 1, "W"));
    assertEquals("open", value(games.get(1), 0, "C"));
    assertTrue(token.getWarnings().size() >= 4);
    // Empty input gives an error, and a cancel status that always answers true stops the parse
    // with ERR_CANCELLED.
    assertThrows(SGFReadError.class, () -> parse("", -1, null));
    SGFReadError e = assertThrows(SGFReadError.class, () -> parse("(;B[aa])", -1, () -> true));
    assertEquals(SGFReadError.ERR_CANCELLED, e.getCode());
  }

  @Test
  void ngfGame() throws Exception {
    NodeDataContainer g = parse("Friendly\n19\nLee 9D*\nKim 7D*\nhttp://x/\n2\n0\n0\n20020905 [21:43]\n5\n"
        + "White wins by resign!\n2\nPMAAWQEEQ\nPMABBPPPP\n", 2, null).get(0);
    Map<String, List<String>> r = g.getNodes().get(0);
    // The NGF header's names with ranks, its result line and its date come out as the separate SGF
    // values listed.
    assertEquals(List.of("Lee", "9D", "Kim", "7D", "W+R", "2002-09-05"),
        List.of(value(g, 0, "PW"), value(g, 0, "WR"), value(g, 0, "PB"), value(g, 0, "BR"), value(g, 0, "RE"), value(g, 0, "DT")));
    assertEquals(List.of("pd", "dp"), r.get("AB"));
    assertEquals("pd", value(g, 1, "W"));
    assertEquals("oo", value(g, 2, "B"));
  }

  @Test
  void gibGame() throws Exception {
    NodeDataContainer g = parse("\\HS\n\\[GAMEBLACKNAME=Park (9D)\\]\n\\[GAMEWHITENAME=Cho (8D)\\]\n"
        + "\\[GAMERESULT=black 3.5 win\\]\n\\[GAMEDATE=2007- 3-24-13-29-35\\]\n\\[GAMEGONGJE=65\\]\n\\HE\n"
        + "\\GS\nINI 0 1 0 &4\nSTO 0 2 1 15 3\nSTO 0 3 2 3 15\n\\GE\n", 3, null).get(0);
    // The GIB header values, the names with their ranks, the result, the date and the komi, come
    // out as the SGF values listed.
    assertEquals(List.of("Park", "9D", "Cho", "8D", "B+3.5", "2007-03-24", "6.5"), List.of(value(g, 0, "PB"),
        value(g, 0, "BR"), value(g, 0, "PW"), value(g, 0, "WR"), value(g, 0, "RE"), value(g, 0, "DT"), value(g, 0, "KM")));
    assertEquals("pd", value(g, 1, "B"));
    assertEquals("dp", value(g, 2, "W"));
  }

  @Test
  void sgfRoundTrip() throws Exception {
    // The text mixes FF[3] input, an ISO charset, the long property name AddBlack, the unknown XZ,
    // an escaped ']', an escaped '\\' and a backslash followed by a newline.
    String sgf = "(;FF[3]CA[ISO-8859-1]AddBlack[aa][bb]XZ[private]C[a \\] b\\\\ \\\nc];B[pd]\n(;W[dd];B[pp])(;W[dp]))";
    NodeDataContainer g = parse(sgf, -1, null).get(0);
    assertEquals(List.of("aa", "bb"), g.getNodes().get(0).get("AB"));
    // The escapes are resolved, and the backslash-newline pair is removed, leaving "b\\ c".
    assertEquals("a ] b\\ c", value(g, 0, "C"));
    // After B[pd] the tree splits into two variations, and node 1 of the first one is B[pp].
    assertEquals(2, g.getVariations().size());
    assertEquals("pp", value(g.getVariations().get(0), 1, "B"));
    String out = write(g);
    // The writer emits FF[4] and CA[UTF-8] whatever the input said, writes AB for AddBlack, keeps
    // XZ and escapes ']' and '\\' again.
    assertTrue(out.startsWith("(;FF[4]CA[UTF-8]AB[aa][bb]XZ[private]C[a \\] b\\\\ c]"), out);
    assertFalse(out.contains("ISO"));
    // Parsing the output and writing it again must give the same text.
    assertEquals(out, write(parse(out, -1, null).get(0)));
  }
}
