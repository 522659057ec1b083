/*
 * Tests the random playouts of BestMoveSearch and its score estimate. The first test runs
 * PlayoutBoard and GroupBoard side by side and requires that both agree on the legality of every
 * point and on every stone after each move. The other tests check that a score estimate gives
 * enclosed areas and dead stones to the side that surrounds them, and that one search instance can
 * run twice. estimate copies the steps named in its comment: a timed scoreEstimate, then
 * Scoring.getTerritoryEstimate over the resulting owner map.
 */
package net.alromex.engine.go;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.alromex.analysis.Scoring;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardPosition;

class BestMoveSearchTest {

    /** Board from rows of X (black), O (white) and '.', black to play. */
    static GroupBoard board(String... rows) {
        // Makes square boards only: the row count sets both sides, and each row is read for that
        // many characters.
        GroupBoard b = new GroupBoard(rows.length, rows.length, 13, RuleSet.JAPANESE);
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows.length; x++)
                b.setStone(BoardPosition.getPosition(x, y), ".XO".indexOf(rows[y].charAt(x)));
        return b;
    }

    /** What AnalysisState.score does without the engine. */
    static Scoring estimate(GroupBoard gb) {
        // Passes 2000 and a deadline 700 ms ahead of now.
        BestMoveSearchResult sres = new BestMoveSearch(gb).scoreEstimate(gb, 2000, System.currentTimeMillis() + 700);
        return Scoring.getTerritoryEstimate(gb, sres.getScore().getOwnerMap());
    }

    @Test
    void playoutMovesAreLegalByGroupBoardRules() {
        BestMoveSearch search = new BestMoveSearch(7);
        int kos = 0, refused = 0;
        for (int game = 0; game < 10; game++) {
            // Black takes a ko first; then both boards play the playout's moves.
            GroupBoard gb = board(".XO....", "XO.O...", ".XO....", ".......", ".......", ".......", ".......");
            PlayoutBoard pb = search.createPlayout();
            // The playout board copies gb's position, and validateAll runs on it before any move
            // is made.
            pb.replayDiagram(gb);
            pb.validateAll();
            // The same ko capture as in GroupBoardTest: black at (2,1) takes the white stone at
            // (1,1) on both boards.
            assertTrue(gb.play(1, BoardPosition.getPosition(2, 1)));
            pb.makeMove(pb.getIndex(2, 1));
            // One AmafStat, sized to the playout array, serves every random move of this game.
            AmafStat amaf = new AmafStat(pb.getArraySize());
            // The game ends when the playout board's pass counter reaches 2.
            while (pb.passes < 2) {
                int c = pb.nextToPlay;
                // Every point is legal or not alike on both boards: ko and suicide included.
                for (BoardPosition p : gb.getSizeInfo().posList) {
                    boolean legal = gb.isLegal(c, p);
                    assertEquals(legal, pb.isLegal(c, pb.getIndex(p.getX(), p.getY())), p + " for " + c);
                    // Counts only empty points that are refused, so a refusal comes from ko or
                    // suicide, never from an occupied point.
                    refused += !legal && gb.getMoveColor(p) == 0 ? 1 : 0;
                }
                kos += gb.getKoPos() != null ? 1 : 0;
                int pos = pb.playRandomMove(amaf);
                // A playout pass becomes a null move on GroupBoard, and any other index is turned
                // back into a point.
                assertTrue(gb.play(c, pos == PlayoutBoard.PASS ? null : pb.getIndexPos(pos)));
                // Comparing every point after each move checks that captures came out the same on
                // both boards.
                for (BoardPosition p : gb.getSizeInfo().posList)
                    assertEquals(gb.getMoveColor(p), pb.getMoveColor(p));
            }
        }
        // Over ten games the test requires at least ten turns with a ko point, and more refused
        // empty points than kos, so illegal points other than ko were also compared.
        assertTrue(kos >= 10 && refused > kos, kos + " kos, " + refused + " refused");
    }

    @Test
    void enclosedAreasGoToTheirOwners() {
        GroupBoard gb = board(
                ".X.XO.O..",
                "XX.XO.OOO",
                "..XXOO...",
                "XXX.XO.O.",
                ".X.XXOO..",
                "XXXXOO.O.",
                "...XO.O..",
                ".O.XO.OOO",
                "...XO....");
        Scoring s = estimate(gb);
        // The white stone at (1,7) inside black's area counts as black's, while a point holding a
        // living stone, such as (3,0), gets no entry.
        assertEquals(1, s.getTerritory().get(BoardPosition.getPosition(1, 7)), "dead white stone");
        assertNull(s.getTerritory().get(BoardPosition.getPosition(3, 0)), "own stone");
        // Black's side is black's, white's side white's, every empty point has its owner.
        for (BoardPosition p : gb.getSizeInfo().posList)
            if (gb.getMoveColor(p) == 0)
                assertEquals(p.getX() < 4 ? 1 : 2, s.getTerritory().get(p), p.toString());
    }

    @Test
    void searchRunsAgainOnTheSameInstance() {
        GroupBoard gb = new GroupBoard(9, 9, 13, RuleSet.JAPANESE);
        BestMoveSearch search = new BestMoveSearch(gb);
        // A second scoreEstimate on the same instance must still run iterations.
        for (int i = 0; i < 2; i++)
            assertTrue(search.scoreEstimate(gb, 200, System.currentTimeMillis() + 300).getIterations() > 0);
    }

    @Test
    void emptyBoardMarksNothing() {
        // On an empty board the estimate gives no point to either side.
        assertTrue(estimate(new GroupBoard(9, 9, 13, RuleSet.JAPANESE)).getTerritory().isEmpty());
    }
}
