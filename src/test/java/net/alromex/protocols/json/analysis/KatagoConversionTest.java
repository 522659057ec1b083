/*
 * Tests how GroupBoard positions are turned into KataGo analysis requests, and how KataGo's JSON
 * responses, parsed by Gson, are read back. Requests list stones in GTP coordinates with komi and
 * rules, and search pairs carry a time override. Response values are read from the view of the
 * player to move, and ownership becomes territory and score areas. Points are (x, y) counted from
 * the top-left corner, as the expected coordinates show.
 */
package net.alromex.protocols.json.analysis;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.katago.KataUtils;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.property.MoveEvaluation;

class KatagoConversionTest {
    static BoardPosition p(int x, int y) {
        return BoardPosition.getPosition(x, y);
    }

    @Test
    void requestCarriesThePositionInGtpPoints() {
        GroupBoard gb = new GroupBoard(19, 19, 13, RuleSet.JAPANESE);
        gb.play(1, p(3, 3));
        gb.play(2, p(8, 18));
        KatagoRequest req = KatagoRequest.createSearchRequest(gb, 50).build();
        assertEquals(List.of(List.of("B", "D16"), List.of("W", "J1")), req.getInitialStones());
        assertEquals("B", req.getInitialPlayer());
        // The komi 6.5 and the rules "japanese" appear with RuleSet.JAPANESE.
        assertEquals(6.5f, req.getKomi());
        assertEquals("japanese", req.getRules());
        // Each request that is built gets a new id.
        assertNotEquals(req.getId(), KatagoRequest.createSearchRequest(gb, 50).build().getId());
        String json = new Gson().toJson(req);
        assertTrue(json.contains("\"boardXSize\":19") && json.contains("\"maxVisits\":50"), json);
        // Gson leaves out null fields by default, so action and avoidMoves, which are never set
        // here, do not appear in the JSON.
        assertFalse(json.contains("action") || json.contains("avoidMoves"), json);
        KatagoRequest.PositionList inv = KatagoRequest.createInvPositionList(gb, Set.of(p(0, 0), p(18, 18)));
        // The inverse list holds all points except the given ones: 361-2=359, and it leaves out
        // A19, which is (0,0), and T1, which is (18,18).
        assertEquals(359, inv.size());
        assertFalse(inv.contains("A19") || inv.contains("T1"));
    }

    @Test
    void searchPairKeepsTheTimeLimit() {
        GroupBoard gb = new GroupBoard(9, 9, 13, RuleSet.JAPANESE);
        List<KatagoRequest> pair = KataUtils.createAnalysisSearchPair(gb, null, 50, Set.of(p(4, 4)), 20, null, 2f, false);
        assertEquals(2, pair.size());
        for (KatagoRequest req : pair)
            assertEquals(2f, req.getOverrideSettings().get("maxTime"));
    }

    @Test
    void responseIsReadForThePlayerToMove() {
        GroupBoard gb = new GroupBoard(9, 9, 13, RuleSet.CHINESE);
        gb.play(1, p(4, 4));
        String line = "{\"id\":\"x\",\"isDuringSearch\":true,\"rootInfo\":{\"visits\":30,\"winrate\":0.8,\"scoreLead\":5.5},"
            + "\"moveInfos\":[{\"move\":\"J9\",\"visits\":2,\"order\":1,\"winrate\":0.9,\"scoreLead\":7,\"pv\":[\"J9\"]},"
            + "{\"move\":\"C7\",\"visits\":20,\"order\":0,\"winrate\":0.75,\"scoreLead\":4,"
            + "\"pv\":[\"C7\",\"G3\",\"pass\"],\"pvVisits\":[20,9,3]}]}";
        KatagoResponse resp = new Gson().fromJson(line, KatagoResponse.class);
        assertTrue(resp.isDuringSearch());
        // White to move: Black's 0.8 and +5.5 are White's 0.2 and -5.5
        MoveEvaluation root = resp.getRootEvaluation(gb).getEvaluation();
        assertEquals(0.2f, root.getWinrate(), 1e-6);
        assertEquals(-5.5f, root.getScoreLead());
        assertEquals(gb.getHash(), resp.getRootEvaluation(gb).getHash());
        // C7 has order 0 and comes before J9. C7 is (2,2), since C is 2 and the row is 9-7=2, and
        // J9 is (8,0).
        LinkedHashMap<BoardPosition, MoveEvaluation> moves = resp.getMoveEvaluations(gb, false, 2);
        assertEquals(List.of(p(2, 2), p(8, 0)), List.copyOf(moves.keySet()));
        MoveEvaluation c7 = moves.get(p(2, 2));
        assertEquals(0.25f, c7.getWinrate(), 1e-6);
        assertEquals(-4f, c7.getScoreLead());
        // The line C7, G3, pass alternates colors starting with White (2). Each entry carries its
        // place, 1 to 3, and its pvVisits count: 20, 9 and 3. G3 is (6,6).
        assertEquals(List.of(new MoveEvaluation.MoveSeq(p(2, 2), 2, 1, 20), new MoveEvaluation.MoveSeq(p(6, 6), 1, 2, 9),
            new MoveEvaluation.MoveSeq(BoardPosition.PASS, 2, 3, 3)), c7.getSequence());
        // J9, with 2 visits, is left out when the last argument is 3 and the flag is false, and
        // kept when the flag is true.
        assertEquals(List.of(p(2, 2)), List.copyOf(resp.getMoveEvaluations(gb, false, 3).keySet()));
        assertEquals(2, resp.getMoveEvaluations(gb, true, 3).size());
    }

    @Test
    void ownershipIsReadRowByRowFromTheTop() {
        // A 3x2 board, with the ownership values read in rows from the top: indexes 0 to 2 are y=0
        // and 3 to 5 are y=1.
        GroupBoard gb = new GroupBoard(3, 2, 0, RuleSet.CHINESE);
        gb.play(1, p(0, 0));
        KatagoResponse resp = new Gson().fromJson("{\"id\":\"o\",\"ownership\":[0.9,0.8,0.2,-0.9,-0.7,-0.4]}",
            KatagoResponse.class);
        // (0,0) holds black's stone and gets no entry, 0.8 at (1,0) gives black, -0.9 and -0.7
        // give white, and 0.2 and -0.4 give no owner.
        assertEquals(Map.of(p(1, 0), 1, p(0, 1), 2, p(1, 1), 2), resp.getScoring(gb).getTerritoryEstimate(gb).getTerritory());
        // The same points appear in SGF form: "ba" is (1,0), and "ab" and "bb" are (0,1) and
        // (1,1).
        assertEquals(new ScoreAreas(List.of("ba"), List.of("ab", "bb")), resp.getScoring(gb).getScoreAreas());
    }
}
