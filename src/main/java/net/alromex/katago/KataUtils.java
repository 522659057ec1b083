/*
 * Builds KataGo analysis requests from a board and rules, sends them through an AbstractKata, and
 * maps the replies to the program's analysis types. createAnalysisSearchPair makes up to two
 * requests: a main search whose root noise narrows as iterations grow, and a wide extra search
 * limited to the permitted first moves. The list form of searchBoard then merges their streams
 * into one SearchAnalysis. createEngineResponse turns a response into a result string and a list
 * of dead stones, using the score, win rate and ownership.
 */
package net.alromex.katago;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.alromex.analysis.Scoring;
import net.alromex.analysis.SearchAnalysis;
import net.alromex.engine.EngineResultInfo;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.RuleSet;
import net.alromex.protocols.json.analysis.KatagoRequest;
import net.alromex.protocols.json.analysis.KatagoResponse;
import net.alromex.protocols.json.analysis.ScoreAreas;
import net.alromex.protocols.json.analysis.ScoreRequest;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.property.GameRule;
import net.alromex.util.StaticUtils;

public class KataUtils {

    /**
     * Values for the wideRootNoise override: the default for long main searches, the wide one for
     * short or restricted searches.
     */
    public static final float ROOT_WIDTH_DEFAULT = 0.06f;
    public static final float ROOT_WIDTH_WIDE = 0.15f;

    /**
     * ROOT_WIDTH_WIDE up to 10 iterations, narrowing to ROOT_WIDTH_DEFAULT at 120 and above.
     */
    static float mainSearchWidth(int iterations) {
        return (float) StaticUtils.interpolateClipped(10.0, 120.0, ROOT_WIDTH_WIDE, ROOT_WIDTH_DEFAULT, iterations);
    }

    public static KatagoRequest.KatagoRequestBuilder createAnalysisSearch(GroupBoard gb, GameRule gr, 
            float rootWidth, int iters, 
            Collection<BoardPosition> permittedFirst, Float updateFreq) {
        return createAnalysisSearch(gb, gr, rootWidth, iters, permittedFirst, updateFreq, null);
    }

    public static KatagoRequest.KatagoRequestBuilder createAnalysisSearch(GroupBoard gb, GameRule gr, float rootWidth,
	 		int iters, Collection<BoardPosition> permittedFirst, Float updateFreq, Float maxTime) {
        
        // The GameRule argument wins when it maps to a RuleSet; otherwise the board's own rule set
        // is used, so gr may be null.
        RuleSet rule = gr != null ? RuleSet.getRuleSet(gr) : null;
        if (rule == null)
            rule = gb.getRuleSet();
            
        // Map.of gives an immutable map, so it is copied into a HashMap before maxTime may be
        // added.
        Map<String, Object> override = new HashMap<>(Map.of("wideRootNoise", rootWidth));
        if (maxTime != null)
            override.put("maxTime", maxTime);


        KatagoRequest.KatagoRequestBuilder builder = KatagoRequest.createSearchRequest(gb, iters);
        // Ownership is always asked for, since createEngineResponse needs it to find dead stones;
        // rule names go out in lower case.
        builder.includeOwnership(true)
                .includePVVisits(true)
                .rules(rule.getName().toLowerCase())
                .overrideSettings(override);
        
        // Without updateFreq no interval for interim reports is set.
        if (updateFreq != null) {
            builder.reportDuringSearchEvery(updateFreq);
        }
        // The same position list, built from permittedFirst, goes into avoidMoves once for B and
        // once for W, so it holds whichever side is to move.
        if (permittedFirst != null) {
            KatagoRequest.PositionList posList = KatagoRequest.createInvPositionList(gb, permittedFirst);
            KatagoRequest.FutureMoves fmovesb = new KatagoRequest.FutureMoves("B", posList, 1);
            KatagoRequest.FutureMoves fmovesw = new KatagoRequest.FutureMoves("W", posList, 1);
            List<KatagoRequest.FutureMoves> avoidMoves = new ArrayList<>();
            avoidMoves.add(fmovesb);
            avoidMoves.add(fmovesw);
            builder.avoidMoves(avoidMoves);
        }
        return builder;
    }

    
    public static Observable<Scoring> scoreBoard(AbstractKata kata, ScoreRequest sreq, int iters) {
    
        // Each reply is mapped to a Scoring against the same board the request was built from.
        GroupBoard gb = sreq.getGame();
        KatagoRequest.KatagoRequestBuilder builder = KatagoRequest.createSearchRequest(gb, iters);
        Observable<KatagoResponse> response = kata.doKatagoAnalysis(builder.build());
        return response.map(res -> res.getScoring(gb));
    }

    /**
     * Keeps only the score areas of each Scoring.
     */
    public static Observable<ScoreAreas> scoreBoardArea(AbstractKata kata, ScoreRequest sreq, int iters) {
        return scoreBoard(kata, sreq, iters).map(t -> t.getScoreAreas());
    }


    public static Observable<SearchAnalysis> searchBoard(AbstractKata kata, GroupBoard gb,  KatagoRequest req) {
        
        // Requests that restrict moves are flagged for getMoveEvaluations. Its last argument is 2
        // above 10 max visits and 1 otherwise, e.g. 200 visits gives 2 and 10 gives 1.
        boolean manual = req.getAvoidMoves() != null || req.getAllowMoves() != null;
        Observable<KatagoResponse> resp = kata.doKatagoAnalysis(req);

        return resp.map(t -> new SearchAnalysis(
         		t.getRootEvaluation(gb),
                 t.getMoveEvaluations(gb, manual, req.getMaxVisits() > 10 ? 2 : 1)));     
    }

    public static Observable<SearchAnalysis> searchBoard(AbstractKata kata, List<KatagoRequest> reqs, GroupBoard gb) {
            
        // Each stream starts with an empty SearchAnalysis, so combineLatest can emit once any one
        // request replies instead of waiting for all.
        List<Observable<SearchAnalysis>> obs = reqs.stream().map(req -> searchBoard(kata, gb, req)
                .startWithItem(new SearchAnalysis()))
                .collect(Collectors.toList());
        // With one request the stream goes out as it is, leading empty item included, and no root
        // filter is applied.
        if (obs.size() == 1)
            return obs.get(0);        
        else
            return Observable.combineLatest(obs, sas -> {
                // The elements are merged in list order into the first one, which serves as the
                // result.
                SearchAnalysis sa = null;
                for (Object obj: sas) {
                    SearchAnalysis s = (SearchAnalysis)obj;
                    if (sa == null)
                        sa = s;
                    else
                        sa.merge(s);
                }
                return sa;
            }).filter(t -> t.getRoot() != null);
        }
        
    /**
     * Options for both searches go into one call, and each search is added only if its conditions
     * hold.
     */
    public static List<KatagoRequest> createAnalysisSearchPair(GroupBoard gb, GameRule gr,
                        int iters, Collection<BoardPosition> permittedFirst, int itersExtra, Float updateFreq,
                        Float maxTime, boolean incPolicy) {
        
        List<KatagoRequest> requests = new ArrayList<>();
        // iters of 0 or less skips the main search. The extra search needs itersExtra above 0 and
        // a non-empty permittedFirst, so the list holds zero, one or two requests; e.g. iters 200
        // with itersExtra 0 gives one.
        if (iters > 0) {
            // The main search has no move limits, takes its root noise from the iteration count,
            // and is the only one with policy output when incPolicy is set.
            KatagoRequest.KatagoRequestBuilder  builder = createAnalysisSearch(gb, gr, mainSearchWidth(iters), iters, null, updateFreq, maxTime);
            builder.includePolicy(incPolicy);
            requests.add(builder.build());
        }


        if (itersExtra > 0 && permittedFirst != null && permittedFirst.size() > 0) {
            // The extra search always uses the wide root noise, whatever its iteration count.
            KatagoRequest.KatagoRequestBuilder  builder = createAnalysisSearch(gb, gr, ROOT_WIDTH_WIDE, itersExtra, permittedFirst, updateFreq, maxTime);
            requests.add(builder.build());
        }
        return requests;
     }

    /**
     * Unlike the list form of searchBoard, replies are interleaved as they arrive, not combined,
     * and each request is read against its own board.
     */
    public static Observable<SearchAnalysis> searchBoards(AbstractKata kata, Map<KatagoRequest, GroupBoard> reqs) {
        List<Observable<SearchAnalysis>> obs = reqs.entrySet().stream()
                .map(entry -> searchBoard(kata, entry.getValue(), entry.getKey()))
                .collect(Collectors.toList());
        if (obs.size() == 1)
            return obs.get(0);
        return Observable.merge(obs);
    }
	
        public static EngineResultInfo createEngineResponse(GroupBoard board, KatagoResponse resp) {
     
        float winRate = resp.getRootInfo().getWinrate();
        float score  = resp.getRootInfo().getScoreSelfplay();
        
        
        // A clear win rate forces at least half a point to the favoured side, so the result never
        // shows a draw or the other side ahead. E.g. win rate 0.9 with score 0.2 gives B+0.5.
        if (winRate > 0.8 && score < 0.5f)
            score = 0.5f;
        else if (winRate < 0.2 && score > -0.5f)
            score = -0.5f;
        else if ((board.getKomi2() & 1) == 1)         // half komi, no ties
            score = Math.round(score - 0.5)+0.5f;
        else
            score = Math.round(score);
        
        String scoreStr = String.format("%.1f", Math.abs(score));
        
        // A positive score reads as a Black win. A rounded score within 0.2 of zero is Jigo.
        String res = score > 0.2  ? "B+"+scoreStr :
                        score < -0.2  ? "W+"+ scoreStr :"Jigo";
        
        List<BoardPosition> dead = null;
        List<BoardPosition> seki = null;
        
        // With no ownership in the response, dead and seki stay null.
        if (resp.getOwnership() != null)  {
            dead = new ArrayList<>();
            seki= new ArrayList<>();
            float [] owners  = resp.getOwnership();
             
            for (int x = 0; x < board.getXSize(); x++) {
                    for (int y = 0; y <  board.getYSize(); y++) {
                            // Ownership is laid out with x varying fastest, at x + width * y. A
                            // stone is dead when the other side owns its point by more than 0.5:
                            // colour 1 below -0.5 or colour 2 above 0.5, e.g. -0.8 on a colour-1
                            // stone.
                            float own = owners[x+board.getXSize()*y];
                            int c = board.getMoveColor(x, y);
                            if ((own < -0.5f && c ==1) || ( own > 0.5f && c == 2)) {
                                dead.add(BoardPosition.getPosition(x, y));
                            }
                    }
            }    
        }
        return new EngineResultInfo(res, dead, seki);
    } 
}
