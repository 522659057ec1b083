/*
 * Exercises Diagram as GameCursor builds it: screen diagrams for one node, print diagrams that
 * begin at an FG[] figure, ko tracking, and the "n at m" notes that ExceptionFormatter writes for
 * stones played where another stone is numbered. The last test calls Diagram.playMove directly. It
 * checks that ko retakes and suicides come back as warnings while the board still changes.
 */
package net.alromex.sgf.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;

class DiagramTest {
	static Game game(String sgf) throws Exception {
		return new SGFFile(sgf).getGame(0);
	}

	static BoardPosition p(int x, int y) {
		return BoardPosition.getPosition(x, y);
	}

	/**
	 * Index 0 is the root setup node, so index k is the k-th move node down the main line.
	 */
	static Node node(Game g, int inx) {
		return g.getRoot().getNodeAt(inx);
	}

	@Test
	void nodeDiagramHasCapturesNumberAndMarks() throws Exception {
		// B[ab] at node 3 captures the white stone at aa, so aa is empty and Black has one
		// capture. Board arrays are indexed [x][y], with SGF letter a as 0.
		Game g = game("(;SZ[9];B[ba];W[aa];B[ab]LB[cc:X]TR[dd])");
		GameCursor c = new GameCursor();
		c.setGame(g);
		c.setCurrentNode(node(g, 3));
		Diagram d = c.getCurrentDiagram();
		assertEquals(0, d.getMoveColor(0, 0));
		assertEquals(1, d.getGameBoard().getCaptures(1));
		BoardItem[][] b = d.getBoard();
		assertNull(b[0][0].getStone());
		assertTrue(b[0][1].isViewStoneNumber());
		assertEquals(3, b[0][1].getMoveNumber(d.getNumberOffset()));
		assertFalse(b[1][0].isViewStoneNumber());
		assertEquals("X", b[2][2].getLabelString());
		assertEquals(3, b[3][3].getSymbolNro());
		assertEquals(2, c.getNextMoveColor());
	}

	@Test
	void figureRestartsNumbers() throws Exception {
		Game g = game("(;SZ[9];B[aa];W[bb];B[cc]FG[];W[dd];B[ee]FG[];W[ff])");
		// The figures start at nodes 3 and 5, so node 4 falls in the figure from node 3. There cc
		// is 1 and dd is 2, bb from before the figure is unnumbered, and ee from after it is
		// absent.
		Diagram d = new GameCursor().createPrintDiagram(g, node(g, 4));
		assertEquals(node(g, 3), d.getFigureNode());
		BoardItem[][] b = d.getBoard();
		assertEquals(1, b[2][2].getMoveNumber(d.getNumberOffset()));
		assertEquals(2, b[3][3].getMoveNumber(d.getNumberOffset()));
		assertFalse(b[1][1].isViewStoneNumber());
		assertNull(b[4][4].getStone());
	}

	// Ko shape: black ba ab bc, white ca db cc and bb; black takes at cb.
	static final String KO = "(;SZ[9]AB[ba][ab][bc]AW[ca][db][cc][bb];FG[]B[cb];W[gg];B[gh];W[bb];B[hh];W[hg];B[cb])";

	@Test
	void koRetakeAndExceptionNotes() throws Exception {
		Game g = game(KO);
		GameCursor c = new GameCursor();
		c.setGame(g);
		// B[cb] at node 1 takes the white stone at bb, so the ko point is (1,1). At node 4, W[bb]
		// retakes it and empties cb.
		assertEquals(p(1, 1), c.getCurrentDiagramFor(node(g, 1)).getGameBoard().getKoPos());
		Diagram screen = c.getCurrentDiagramFor(node(g, 4));
		assertEquals(2, screen.getMoveColor(1, 1));
		assertEquals(0, screen.getMoveColor(2, 1));
		assertTrue(screen.getExceptions().isEmpty());
		assertTrue(c.getCurrentDiagramFor(node(g, 7)).getBoard()[2][1].isViewStoneNumber());
		// The print diagram keeps the taken stones, so both retakes become notes.
		Diagram d = c.createPrintDiagram(g, node(g, 7));
		assertEquals(1, d.getMoveColor(2, 1));
		// Numbering starts at the figure on node 1, so cb is 1. The unnumbered setup point bb gets
		// the letter a, which makes W[bb] "4 at a" and B[cb] "7 at 1".
		assertEquals("4 at a 7 at 1", ExceptionFormatter.getText(ExceptionFormatter.getExceptionTextView(d), null));
	}

	@Test
	void screenNoteKeepsTheNumberItRefersTo() throws Exception {
		// W[dd] at node 4 lands on the point that already holds move 1.
		Game g = game("(;SZ[9];B[dd];W[ee];B[ff];W[dd])");
		GameCursor c = new GameCursor();
		c.setGame(g);
		Diagram d = c.getCurrentDiagramFor(node(g, 4));
		assertEquals("4 at 1", ExceptionFormatter.getText(ExceptionFormatter.getExceptionTextView(d), null));
	}

	@Test
	void illegalMovesAreForced() throws Exception {
		Diagram d = new Diagram();
		d.setGameConf(new Game(9, 9));
		for (BoardPosition s : new BoardPosition[] { p(1, 0), p(0, 1), p(1, 2), p(7, 8), p(8, 7) }) {
			d.setupStone(new BoardSetup(1, s));
		}
		for (BoardPosition s : new BoardPosition[] { p(2, 0), p(3, 1), p(2, 2), p(1, 1) }) {
			d.setupStone(new BoardSetup(2, s));
		}
		// Black at (2,1) takes white (1,1). White's immediate retake still captures (2,1) but
		// warns. White at (8,8) has no liberty, so the stone is removed and (7,8) stays.
		assertEquals(0, d.playMove(new BoardMove(1, p(2, 1))));
		// white retakes the ko at once, then plays a suicide in the corner
		assertEquals(FamilyValue.WARN_MOVEPOS, d.playMove(new BoardMove(2, p(1, 1))));
		assertEquals(0, d.getMoveColor(2, 1));
		assertEquals(FamilyValue.WARN_MOVEPOS, d.playMove(new BoardMove(2, p(8, 8))));
		assertEquals(0, d.getMoveColor(8, 8));
		assertEquals(1, d.getMoveColor(7, 8));
	}
}
