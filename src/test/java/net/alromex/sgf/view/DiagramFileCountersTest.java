/*
 * Checks that diagram counters for the second game of a file carry on from the FG[] figure markers
 * of the first game, and how a setup stone behaves under a BoardTransform.
 */
package net.alromex.sgf.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.board.BoardSetup;

class DiagramFileCountersTest {
	@Test
	void countersGoOnAcrossGamesAndTransforms() throws Exception {
		// The first game holds three FG[] markers, two of them inside variations; the second
		// game's counters therefore start at 3, 2 and 4.
		SGFFile f = new SGFFile("(;SZ[9];B[aa]FG[](;W[bb];B[cc]FG[])(;W[dd]FG[]))(;SZ[9]FG[];B[dd])");
		DiagramFileCounters second = f.getDiagramCounter(1);
		assertEquals(3, second.getFirstGameDiagram());
		assertEquals(2, second.getFirstVariationDiagram());
		assertEquals(4, second.getFirstDiagram());
		Game g = f.getGame(0);
		BoardSetup s = new BoardSetup(1, BoardPosition.getPosition(1, 0));
		// On the 9-wide board, the combined flags 1|4|8 move (1,0) to (8,1) and turn colour 1 into
		// colour 2.
		s.transform(new BoardTransform(1 | 4 | 8, g), g);
		assertEquals(BoardPosition.getPosition(8, 1), s.getPosition());
		assertEquals(2, s.getColor());
		assertFalse(s.canTransform(new BoardTransform(1, 0), g));
	}
}
