/*
 * Checks GroupBoard's captures, ko, suicide under two rule sets and position hashing, and runs a
 * BensonAnalysis, all on small boards built from strings of rows. Colors are 0 for empty, 1 for
 * black and 2 for white. getCaptures(c) counts the stones credited to color c.
 */
package net.alromex.engine.board;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardPosition;

class GroupBoardTest {

    /** Board from rows of X (black), O (white) and '.'. */
    static GroupBoard board(RuleSet r, String... rows) {
        // The width comes from the first row and the height from the number of rows, so every row
        // must be at least as long as the first.
        GroupBoard b = new GroupBoard(rows[0].length(), rows.length, 13, r);
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows[y].length(); x++)
                b.setStone(p(x, y), ".XO".indexOf(rows[y].charAt(x)));
        return b;
    }

    static BoardPosition p(int x, int y) {
        return BoardPosition.getPosition(x, y);
    }

    @Test
    void capturesGroup() {
        GroupBoard b = board(RuleSet.JAPANESE, ".XX.", "XOOX", ".X..", "....");
        // The white pair at (1,1) and (2,1) has (2,2) as its only liberty, so black's move there
        // removes both, which makes 2 captures.
        assertTrue(b.play(1, p(2, 2)));
        assertEquals(0, b.getMoveColor(p(1, 1)));
        assertEquals(0, b.getMoveColor(p(2, 1)));
        assertEquals(2, b.getCaptures(1));
        // The point (4,0) lies off the 4-wide board, and reading it gives -1.
        assertEquals(-1, b.getMoveColor(4, 0));
    }

    @Test
    void koRetakeWaitsForMoveElsewhere() {
        GroupBoard b = board(RuleSet.JAPANESE, ".XO..", "XO.O.", ".XO..", ".....", ".....");
        // Black at (2,1) takes the white stone at (1,1), and that point becomes the ko point, so
        // white may not retake until a move has been played elsewhere.
        assertTrue(b.play(1, p(2, 1)));
        assertEquals(p(1, 1), b.getKoPos());
        assertFalse(b.play(2, p(1, 1)));
        assertTrue(b.play(2, p(4, 4)));
        assertTrue(b.play(1, p(4, 3)));
        // White's retake at (1,1) fills the last liberty of black's stone at (2,1), which then
        // leaves the board.
        assertTrue(b.play(2, p(1, 1)));
        assertEquals(0, b.getMoveColor(p(2, 1)));
    }

    @Test
    void suicideByRuleSet() {
        String[] rows = { ".X.", "X.X", ".X." };
        // A lone white stone inside four black stones has no liberty: JAPANESE refuses the move,
        // while NZ plays it and removes the stone, crediting black with 1 capture.
        assertFalse(board(RuleSet.JAPANESE, rows).play(2, p(1, 1)));
        GroupBoard nz = board(RuleSet.getRuleSet(new net.alromex.sgf.property.GameRule("NZ")), rows);
        assertTrue(nz.play(2, p(1, 1)));
        assertEquals(0, nz.getMoveColor(p(1, 1)));
        assertEquals(1, nz.getCaptures(1));
    }

    @Test
    void hashFollowsPositionAndSide() {
        // b is a copy of the empty board, and the same two points are played with the colors
        // swapped.
        GroupBoard a = board(RuleSet.CHINESE, "...", "...", "...");
        GroupBoard b = new GroupBoard(a);
        a.play(1, p(0, 0));
        a.play(2, p(1, 1));
        b.play(1, p(1, 1));
        b.play(2, p(0, 0));
        assertNotEquals(a.getHash(), b.getHash());
        b.setStone(p(1, 1), 2);
        b.setStone(p(0, 0), 1);
        // Once setStone gives b the same stones as a, the hashes agree, and changing only the side
        // to move makes them differ again.
        assertTrue(a.isCorrectHash(b.getHash()));
        b.setNextToPlay(2);
        assertNotEquals(a.getHash(), b.getHash());
    }

    @Test
    void bensonFindsTwoEyedGroup() {
        // The black wall with gaps at (0,0), (2,0) and (4,0) forms one group, and those three
        // points are its territory, while the lone white stone lies outside.
        GroupBoard b = board(RuleSet.JAPANESE, ".X.X.", "XXXXX", ".....", ".O...", ".....");
        BensonAnalysis ba = new BensonAnalysis(1, b);
        ba.analyse();
        assertEquals(1, ba.getGroups().size());
        assertEquals(Set.of(p(0, 0), p(2, 0), p(4, 0)), ba.getTerritory());
    }
}
