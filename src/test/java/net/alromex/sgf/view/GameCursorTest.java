/*
 * Drives GameCursor through a small game with two variations after B[aa]: stepping along lines,
 * variation markers on the board, switching between sibling variations and choosing the next free
 * edit label. A second test checks that a snapshot diagram keeps a generation of its own apart
 * from the cursor's.
 */
package net.alromex.sgf.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.text.SgfTextUtil;

class GameCursorTest {
	@Test
	void navigationMarkersAndEditLabels() throws Exception {
		Game g = new SGFFile("(;SZ[9];B[aa](;W[bb];B[cc])(;W[dd]LB[ee:A][ff:B]))").getGame(0);
		GameCursor c = new GameCursor();
		c.setGame(g);
		Node b = c.gotoNextCurrentNode(1, false);
		c.setCurrentLocation(b);
		assertEquals(0, c.getCurrentNodeChildMarker(b));
		// Five steps with true still yield B[cc] at (2,2), the end of the line only two moves on.
		assertEquals(BoardPosition.getPosition(2, 2), c.gotoNextCurrentNode(5, true).getBoardMove().getPosition());
		BoardExtra extra = new BoardExtra();
		Diagram d = c.getCurrentDiagram();
		c.findVariationMarkers(d, extra);
		// The first moves of the two variations, bb at (1,1) and dd at (3,3), get variation
		// characters 0 and 1.
		assertEquals(SgfTextUtil.variation2Char(0), extra.getItem(d, 1, 1).getNavigationLabel());
		assertEquals(SgfTextUtil.variation2Char(1), extra.getItem(d, 3, 3).getNavigationLabel());
		// step into the variation: the path now ends at W[dd]
		c.setCurrentLocation(c.gotoChangeVariationNext());
		Node w = c.getCurrentNode();
		assertEquals(1, c.getCurrentNodeSiblingMarker(w));
		assertNull(c.gotoNextCurrentNode(1, false));
		assertEquals(b, c.gotoChangeVariationPrev());
		c.setEditLabelNext("A");
		// LB on W[dd] already uses A and B, so the next free label is C.
		c.findFreeEditLabel();
		assertEquals("C", c.getEditLabelNext());
		c.incrementEditLabel();
		assertEquals("D", c.getEditLabelNext());
		c.restartEditLabel();
		assertEquals("A", c.getEditLabelNext());
	}

	@Test
	void snapshotKeepsItsOwnGeneration() throws Exception {
		GameCursor c = new GameCursor();
		c.setGame(new SGFFile("(;SZ[9];B[aa];W[bb])").getGame(0));
		c.setGeneration(new DiagramGeneration(2));
		Diagram d = new Diagram();
		// With generation 2 set on the cursor, its current diagrams are print generation, but the
		// snapshot into d is not.
		c.getSnapshotDiagramFor(d, c.getCurrentNode());
		assertFalse(d.getGeneration().isPrintGeneration());
		assertTrue(c.getCurrentDiagramFor(c.getCurrentNode()).getGeneration().isPrintGeneration());
	}
}
