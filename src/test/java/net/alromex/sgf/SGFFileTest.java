/*
 * Reads SGF text and NGF and GIB files into an SGFFile and checks the game tree and properties
 * that result. It also checks that writing keeps both known properties and the unknown XX, that
 * malformed or cancelled reads give warnings or SGFReadError, and that SGFSettings survive a save
 * and load through a PropertySettingStorage. RECORD is also the sample game used by
 * GameEditorTest.
 */
package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import alromex.gui.setting.PropertySettingStorage;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReadWarning;

class SGFFileTest {
  /**
   * The root carries the game info, an unknown XX property and three setup stones. One black move
   * follows, and then two white continuations.
   */
  static final String RECORD = "(;GM[1]FF[4]SZ[19]PB[Black]PW[White]KM[6.5]RU[Japanese]XX[kept value]AB[dd][pp]AW[dp]"
      + ";B[qd]C[first move]LB[qd:A]TR[dd](;W[oc];B[qf]N[main])(;W[qf]MA[qd]SQ[pp]))";

  @Test
  void readAndWriteKeepsTheRecord() throws Exception {
    SGFFile f = new SGFFile(RECORD);
    Game g = f.getGame(0);
    assertEquals("Black", g.getFirstGameinfo().getBlackPlayer());
    // The two AB stones and the one AW stone make 3 setup objects.
    assertEquals(3, g.getRootNode().getValueSetup().getObjects().size());
    Node move = g.getRoot().getNodeAt(1);
    assertEquals("first move", move.getComment());
    assertEquals(1, move.getChildCount());
    // The root variation holds four nodes, the root, B[qd], W[oc] and B[qf], which is why B[qd]
    // has just one child variation, the W[qf] line.
    assertEquals(4, g.getRoot().getChildCount());
    assertEquals(3, g.getRoot().getNodeAt(3).getBoardMove().getCachedNumber());
    String sgf = f.getSGF();
    for (String p : new String[] { "XX[kept value]", "AB[dd][pp]", "LB[qd:A]", "TR[dd]", "C[first move]", "KM[6.5]",
        "RU[Japanese]", "N[main]", "MA[qd]SQ[pp]", "(;W[oc];B[qf]" })
      assertTrue(sgf.contains(p), p + " in " + sgf);
    // Writing, reading the result again and writing once more gives the same text, so a round trip
    // does not change the record.
    assertEquals(sgf, new SGFFile(f.write()).getSGF());
  }

  @Test
  void ngfAndGibAreReadByExtension(@TempDir Path dir) throws Exception {
    File ngf = dir.resolve("a.ngf").toFile();
    Files.writeString(ngf.toPath(), "Friendly\n19\nLee 9D*\nKim 7D*\nhttp://x/\n2\n0\n0\n20020905 [21:43]\n5\n"
        + "White wins by resign!\n2\nPMAAWQEEQ\nPMABBPPPP\n");
    SGFFile f = new SGFFile(ngf);
    assertEquals("Lee", f.getGame(0).getFirstGameinfo().getWhitePlayer());
    assertEquals(2, f.getGame(0).getRootNode().getValueSetup().getObjects().size());
    // A game read from NGF keeps no file location.
    assertNull(f.getFile());
    // reading it into a file object that held an SGF file drops that location
    File sgf = Files.writeString(dir.resolve("c.sgf"), RECORD).toFile();
    // Reading SGF sets the location, and reading NGF into the same object clears it again.
    f.readFile(sgf);
    assertEquals(sgf, f.getFile());
    f.readFile(ngf);
    assertNull(f.getFile());
    File gib = dir.resolve("b.gib").toFile();
    Files.writeString(gib.toPath(), "\\HS\n\\[GAMEBLACKNAME=Park (9D)\\]\n\\[GAMEWHITENAME=Cho (8D)\\]\n\\HE\n"
        + "\\GS\nINI 0 1 0 &4\nSTO 0 2 1 15 3\nSTO 0 3 2 3 15\n\\GE\n");
    Game g = new SGFFile(gib).getGame(0);
    assertEquals("Park", g.getFirstGameinfo().getBlackPlayer());
    // The move at node 2 of the GIB game is white's (color 2).
    assertEquals(2, g.getRoot().getNodeAt(2).getBoardMove().getColor());
  }

  @Test
  void malformedRecordGivesWarningsOrError() throws Exception {
    // The point [zz] lies off the 19x19 board and is dropped, which leaves 1 setup stone. The bad
    // KM, the empty B[] and the short W[q] give warnings, not an error.
    SGFFile f = new SGFFile("(;SZ[19]AB[dd][zz]KM[x];B[]W[q];B[ab])");
    assertTrue(f.getErrors().stream().anyMatch(e -> e instanceof SGFReadWarning), "" + f.getErrors());
    assertFalse(f.showErrors());
    assertEquals(1, f.getGame(0).getRootNode().getValueSetup().getObjects().size());
    // An unreadable size of 99 falls back to 19.
    assertEquals(19, new SGFFile("(;SZ[99];B[aa])").getGame(0).getXSize());
    assertThrows(SGFReadError.class, () -> new SGFFile("no game here"));
    f.setReadStatus(() -> true);
    // A status that always answers true cancels the read with ERR_CANCELLED, and f still holds the
    // game from the first read.
    SGFReadError e = assertThrows(SGFReadError.class, () -> f.readFile(RECORD));
    assertEquals(SGFReadError.ERR_CANCELLED, e.getCode());
    assertEquals(3, f.getGame(0).getRoot().getChildCount());
  }

  @Test
  void settingsSaveAndLoad() {
    SGFSettings s = SGFSettings.getSGFSettings().getDefaultSettings();
    s.setCharacterSet("Shift_JIS");
    s.getIgnorePropertySet().add("XX");
    PropertySettingStorage store = new PropertySettingStorage();
    s.saveOptions(store);
    SGFSettings t = s.getDefaultSettings();
    // t is loaded from the store that s wrote, and it must report both the character set and the
    // ignored property.
    t.loadOptions(store);
    assertEquals("Shift_JIS", t.getCharacterSet());
    assertTrue(t.getIgnorePropertySet().contains("XX"));
  }
}
