/*
 * Applies a series of GameEditor edits to SGFFileTest.RECORD, committing each one, and records the
 * SGF text after every commit. It then undoes them all, checking each earlier text on the way
 * back, and redoes them all, checking each later text. Other tests check that deleting a node
 * renumbers the moves that follow and flags a broken color alternation, and that moving a
 * variation out creates a second game in the file.
 */
package net.alromex.sgf;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.ValueMove;
import net.alromex.sgf.view.BoardTransform;

class GameEditorTest {
  @Test
  void editsUndoAndRedoExactly() throws Exception {
    SGFFile f = new SGFFile(SGFFileTest.RECORD);
    Game g = f.getGame(0);
    List<String> events = new ArrayList<>();
    // Only the fact that each kind of event fired at least once is checked, not their order or
    // count.
    g.addGameChangeListener(e -> events.add("change"));
    g.addGameTreeChangeListener(e -> events.add("tree"));
    g.addGamePreChangeListener(e -> events.add("pre"));
    Variation root = g.getRoot();
    // The node indexes are read when an edit runs, so they refer to the root variation as the
    // earlier edits left it.
    List<Consumer<GameEditor>> edits = List.of(
        e -> e.editAddMove(root.getNodeAt(3), new ValueMove(1, BoardPosition.getPosition(2, 2))),
        e -> e.editAddMove(root.getNodeAt(1), new ValueMove(2, BoardPosition.getPosition(3, 3))),
        e -> e.editAddBoardObject(root.getNodeAt(2), List.of(new BoardLabel(BoardPosition.getPosition(5, 5), "B"))),
        e -> e.editDeleteProperty(root.getNodeAt(1), FamilyComment.getFamilyComment()),
        e -> e.editMainVariation(root.getNodeAt(1), 0, 1),
        e -> e.editReorderContinuation(root.getNodeAt(1), 1, 2),
        e -> e.editDeleteNode(root.getNodeAt(2)),
        e -> e.editPasteSGF(root, 2, new StringReader("(;FF[4];B[aa]C[pasted](;W[bb])(;W[cc]))"), true),
        e -> e.editMoveGame(new BoardTransform(1, 1)),
        e -> e.editDeleteTree(root, 2, root.getChildCount()));
    // states.get(0) is the text before any edit, and states.get(i) is the text after edit i.
    List<String> states = new ArrayList<>(List.of(g.getSGF()));
    assertFalse(f.isModified());
    for (Consumer<GameEditor> edit : edits) {
      GameEditor ed = g.getGameEditor(g.getRootNode());
      edit.accept(ed);
      ed.commit();
      // Each edit must change the text, so that every undo step has its own distinct state to
      // compare with.
      assertNotEquals(states.get(states.size() - 1), g.getSGF());
      states.add(g.getSGF());
    }
    assertTrue(f.isModified());
    assertTrue(events.containsAll(List.of("change", "tree", "pre")));
    // states.get(8) follows the eighth edit, the paste.
    assertTrue(states.get(8).contains("C[pasted]"), states.get(8));
    // Undoing edit ct must give back states.get(ct); the first undo, with ct=9, gives the text
    // from before the tree deletion.
    for (int ct = edits.size() - 1; ct >= 0; ct--) {
      assertNotNull(g.undo());
      assertEquals(states.get(ct), g.getSGF());
    }
    assertFalse(g.canUndo());
    for (int ct = 1; ct <= edits.size(); ct++) {
      g.redo();
      assertEquals(states.get(ct), g.getSGF());
    }
    // Once every edit is redone, there is nothing left to redo, and redo returns null.
    assertNull(g.redo());
  }

  @Test
  void moveNumbersFollowTheEditedPath() throws Exception {
    Game g = new SGFFile(SGFFileTest.RECORD).getGame(0);
    GameEditor ed = g.getGameEditor(g.getRootNode());
    // Removing W[oc] moves B[qf] to index 2, right after B[qd], so it is numbered 2 and warned for
    // two black moves in a row.
    ed.editDeleteNode(g.getRoot().getNodeAt(2));
    ed.commit();
    assertEquals(2, g.getRoot().getNodeAt(2).getBoardMove().getCachedNumber());
    assertEquals(FamilyValue.WARN_ALTERNATION, g.getRoot().getNodeAt(2).getValueMove().getWarningType());
    g.undo();
    // Undo puts W[oc] back, and B[qf] is again move 3 with no warning (0).
    assertEquals(3, g.getRoot().getNodeAt(3).getBoardMove().getCachedNumber());
    assertEquals(0, g.getRoot().getNodeAt(3).getValueMove().getWarningType());
  }

  @Test
  void variationMovesToANewGame() throws Exception {
    SGFFile f = new SGFFile(SGFFileTest.RECORD);
    Game g = f.getGame(0);
    GameEditor ed = g.getGameEditor(g.getRootNode());
    // Node 1's only child variation is the W[qf] line, so it leaves the node empty, and the new
    // game holds B[qd] with its comment followed by W[qf].
    ed.editMoveToGame(g.getRoot().getNodeAt(1).getVariationAt(0).getNodeAt(0));
    ed.commit();
    assertEquals(2, f.getGameCount());
    assertEquals(0, g.getRoot().getNodeAt(1).getChildCount());
    assertTrue(f.getGame(1).getSGF().contains("C[first move];W[qf]MA[qd]"), f.getGame(1).getSGF());
  }
}
