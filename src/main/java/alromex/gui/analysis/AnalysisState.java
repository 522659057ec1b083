package alromex.gui.analysis;

import alromex.gui.GuiSettings;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import net.alromex.analysis.Scoring;
import net.alromex.analysis.SearchAnalysis;
import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.go.BestMoveSearch;
import net.alromex.engine.go.BestMoveSearchResult;
import net.alromex.katago.KataProcess;
import net.alromex.katago.KataUtils;
import net.alromex.protocols.json.analysis.KatagoRequest;
import net.alromex.protocols.json.analysis.KatagoResponse;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;

/**
 * Holds all state for the katago analysis process
 * 
 */
public class AnalysisState {
    /**
     * Background searches (0) are never closed by evaluate; area (1) and node (2) searches are
     * closed by any later search of equal or higher priority.
     */
    private static final Logger log = Logger.getLogger(AnalysisState.class.getName());

    /** background analysis, neither cancels other searches nor is cancelled by them */
    public static final int PRIORITY_BACKGROUND = 0 ;
    /** area analysis, cancelled by later area and node searches */
    public static final int PRIORITY_AREA = 1 ;

    /** node analysis, cancels ongoing area and node searches */
    public static final int PRIORITY_NODE = 2 ;

    static volatile KataProcess process ;
    static Observable<String> errors ;
    static String testId ;
    static Object startLock = new Object();

    // Values are SearchRequests
    static ConcurrentHashMap<String,SearchRequest> searches = new ConcurrentHashMap<>();

    static Random rng = new Random();

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class SearchRequest {
        private String id ;
        private Node node ; // for a game tree analysis, non null when it is associated with the node

        private List<KatagoRequest> requests ; // requests sent to Katago for this search
        private int priority ;

    }

    public static SearchRequest addSearch(String id,Node n,KatagoRequest request,int priority) {
        return addSearch(id, n, Collections.singletonList(request),priority);
    }

    public static SearchRequest addSearch(String id,Node n,List<KatagoRequest> requests,int priority) {
        SearchRequest req = new SearchRequest(id,n,requests,priority);
        searches.put(req.getId(),req) ;
        return req ;
    }

    public static void removeSearch(SearchRequest r) {
        searches.remove(r.getId()) ;
    }

    public static int ongoingCount() {
        return searches.size() ;
    }

    /**
     * Builds arguments for Katago command line
     * @param command raw command with absolute path
     * @param config may be null, place for default config, otherwise absolute path for file
     * @param network may be null, place for default network file, otherwise absolute path for file
     * @return command line arguments
     */
    public static List<String> buildKataCommand(File command,File config,File network) {
        List<String> args = new ArrayList<String>() ;
        // Order is fixed: the executable, the "analysis" subcommand, then optional -config and
        // -model flags.
        args.add(command.getAbsolutePath());
        args.add("analysis");
        if ( config != null ) {
            args.add("-config");
            args.add(config.getAbsolutePath()) ;
        }
        if ( network != null ) {
            args.add("-model") ;
            args.add(network.getAbsolutePath()) ;
        }
        return args;

    }

    static File toFile(String s) {
        // Blank or whitespace-only settings become null, so the flag is left out and the engine
        // default is used.
        if ( s == null || s.trim().length() == 0) return null ;
        return new File(s);
    }
    
    public static List<String> buildKataCommand(String command,String config,String network) {
        return buildKataCommand(new File(command),toFile(config),toFile(network)) ;
    }
    
    public static boolean start() throws IOException {
        if ( ! useEngine()) return false ;
        // Unlocked fast path; the check is repeated under startLock so that two callers racing
        // here start only one KataProcess.
        if ( process != null ) return true ;
        synchronized(startLock) {
            if ( process != null ) return true ;

            GuiSettings set = GuiSettings.getGuiSettings() ; 
            List<String> args = buildKataCommand(set.getAnalysisPath(),
                                                 set.getAnalysisConfig(),
                                                 set.getAnalysisNetwork()) ;
            KataProcess p = new KataProcess(args);
            errors = p.getErrorStream() ; // TODO can this be done only on demand?
            p.start();
            // set once started, so that a failed start is tried again rather than used
            process = p ;
            return true ;
        }
    }

    public static boolean useEngine() {
        return GuiSettings.getGuiSettings().isEnableAnalysis() ;
    }

    /**
     * Tests the execution of the Katago with current engine settings
     * @return version and error output of the engine
     * @throws IOException also when analysis is not enabled
     */
    public static Observable<String> test() throws IOException {
        if ( ! start() ) throw new IOException("analysis is not enabled") ;
        KatagoRequest request = KatagoRequest.builder().id(Long.toHexString(rng.nextLong()))
                                             .action("query_version").build() ;
        // Only the latest test id is kept; cancelTest closes just that request.
        testId = request.getId() ;
        Observable<String> version = process.doKatagoAnalysis(request).map(t -> "katago version " + t.getVersion()) ;
        // The engine's error output is merged in so the caller sees startup failures next to the
        // version line.
        return Observable.merge(version,process.getErrorStream()) ;
    }

    /**
     * Cancels execution of the test
     */
    public static void cancelTest() {
        // Nothing to close when test() started no process.
        if ( process != null ) process.closeRequest(testId) ;
    }

    public static void stop() {
        if ( process == null ) return ;
        process.terminate() ;
        // Cleared so the next start() launches a new process instead of returning early.
        process = null ;
    }

    public static boolean autoStart() {
        try {
            return start() ;
        } catch (IOException ex) {
            return false ;
        }
    }

    public static BestMoveSearchResult doScoring(GroupBoard gb) {
        BestMoveSearch search = new BestMoveSearch(gb) ;
        // Builtin estimate, limited to 2000 iterations and 700 ms from now.
        return search.scoreEstimate(gb, 2000, System.currentTimeMillis() + 700) ;
    }

    /**
     * Uses Katago or builtin scoring based on settings
     * @param gb board to score
     * @return territory estimate
     */
    public static Scoring score(GroupBoard gb) {
        if ( autoStart() ) {
            KatagoRequest.KatagoRequestBuilder builder = KatagoRequest.createSearchRequest(gb, 100) ;
            builder.includeOwnership(true);
            Observable<KatagoResponse> res = process.doKatagoAnalysis(builder.build()) ;
            // Blocks the calling thread until the 100-visit request completes, and uses only the
            // final response.
            KatagoResponse response = res.blockingLast() ;
            return response.getScoring(gb).getTerritoryEstimate(gb) ;
        }
        // Reached when analysis is disabled or the engine could not be started.
        BestMoveSearchResult sres = doScoring(gb) ;
        return Scoring.getTerritoryEstimate(gb, sres.getScore().getOwnerMap());
    }

    /**
     * Performs evaluation with desired iterations at priority.
     * 
     * @param gb current board position (marked node or last child of node)
     * @param priority priority for searching. Searches above background priority cancel ongoing
     *        searches with priority between area priority and the given one
     * @param iters max iterations on the request
     * @param n node associated with the search (last child of node or the node itself)
     * @param itersExtra extra iterations passed to the analysis search pair
     * @param permittedFirst moves that we can make first, to exclude going into somewhere else
     * @param results receiver for the evaluation updates
     *
     * @return SearchRequest, null if the search could not be started for some reason.
     */
    public static SearchRequest evaluate(GroupBoard gb,Node n,int iters,
                                         int priority,
                                         int itersExtra,
                                         Set<BoardPosition> permittedFirst,
                                         Consumer<SearchAnalysis> results) {
        // Resolved before autoStart, so n must belong to a variation of a game even when the
        // engine is off.
        Game game = n.getParentVariation().getGame() ;
        if ( ! autoStart() ) return null ;
        // Example: PRIORITY_NODE closes both area and node searches, PRIORITY_AREA closes only
        // area searches. Closed entries stay in the map until their stream ends.
        if ( priority > PRIORITY_BACKGROUND )
            // Cancel existing non-background searches with priority up to the given one
            for ( SearchRequest sr : searches.values()) {
                if ( sr.getPriority() > PRIORITY_BACKGROUND && sr.getPriority() <= priority ) {
                    for (KatagoRequest r : sr.getRequests()) {
                        process.closeRequest(r.getId()) ;
                    }
                }
            }
        ValueInfo info = game.getFirstGameinfo() ;
        GameRule rule = info != null ? info.getRules() : null ;
        List<KatagoRequest> requests = KataUtils.createAnalysisSearchPair(gb,  rule, iters,
                        permittedFirst, // restrict moves that we could do in from the real position
                        itersExtra,
                        1.0F,
                        null,
                        false
                    ) ;

        // Random map key; a repeated id would replace the earlier entry.
        SearchRequest searchRequest = addSearch(Long.toString(rng.nextLong()),n,requests,priority) ;

        KataUtils.searchBoard(process, requests, gb).subscribe(sa -> {
            // Updates reach the consumer on the Swing event thread. A consumer exception is logged
            // there so it does not reach the event thread's handler.
            SwingUtilities.invokeLater(() -> {
                try {
                    results.accept(sa) ;
                } catch ( Throwable ex ) {
                    log.log(Level.WARNING,"",ex);
                }
            }) ;
        },
            t -> {
                log.log(Level.WARNING, "Analysis failed", t);
                removeSearch(searchRequest);
            },
            () -> removeSearch(searchRequest)
       );
        return searchRequest ;
    }
}
