/*
 * Runs a series of games between two pools of engines and records who won. createMatch and
 * createFullSeries turn the game settings and engine indexes into a list of MatchSpec entries.
 * playGames walks that list, builds each game through a GameFactory, and calls playGame. playGame
 * opens a black and a white EngineInterface through an InterfaceFactory, plays them through
 * EngineAutoGame, stops both sessions, and records a win or a failure in mstat. enginesA,
 * enginesB, gameSettings and mstat must be set before a series starts. The stop flag is shared
 * with the running game.
 */
package net.alromex.engine;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import net.alromex.engine.EngineAutoGame.AutoGameResult;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.property.GameRule;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.util.ImmutableIntList;

/**
 * Utility for running match of engines and collecting results.
 */
@Getter
@Setter
public class EngineMatch {

    private static final Logger log = Logger.getLogger(EngineMatch.class.getName());

    /**
     * Match status.
     */
    private MatchStatus mstat;

    /**
     * List of engine settings for engine A
     */
    private List<EngineInfo> enginesA;
    /**
     * List of engine settings for engine B
     */
    private List<EngineInfo> enginesB;
    /**
     * List of game settings. These include who plays black.
     */
    private List<GameSettings> gameSettings;

    /**
     * Handed unchanged to each EngineAutoGame that playGame builds.
     */
    EngineAutoGame.Scorer scorer;

    /**
     * Shared stop flag: playGames checks it before each game, and playGame hands it to the running
     * EngineAutoGame, so setting it from another thread ends the current game and the series; a
     * game that ends without a result while it is set is not counted as failed.
     */
    AtomicBoolean stop = new AtomicBoolean(false);

    protected static Gson gson = new Gson();

    public static interface SaveMatchGames {
        /**
         * Save results. An error is an interruption of game and should throw.
         */
        void saveResult(EngineAutoGame.AutoGameResult ag) throws IOException;
    }

    /**
     * One game to play: its settings plus an index into enginesA (nroA) and one into enginesB
     * (nroB).
     */
    @Data
    @NoArgsConstructor(force = true)
    @AllArgsConstructor
    public static class MatchSpec {
        private final GameSettings settings;
        private int nroA;
        private int nroB;
    }

    /**
     * Builds a one-game SGF file with a square board of the given size and writes Chinese rules,
     * komi and handicap into the root node; handicap stones are placed only when hc is nonzero.
     */
    public Game createGame(int size, int hc, double komi) {
        SGFFile file = new SGFFile(new Game(size, size));
        Game g = file.getGame(0);

        GameEditor editor = g.getBackgroundEditor();
        try {
            ValueInfo info = new ValueInfo();
            info.setRules(new GameRule("Chinese"));

            info.setKomi(komi);
            info.setHandicap(hc);
            editor.editProperty(g.getRootNode(), info);

            if (hc != 0) {
                editor.editAddBoardObject(g.getRootNode(), g.handicapStones(13, hc));
            }

        } finally {
            // Committing in finally keeps the editor from being left open when an edit throws.
            editor.commit();
        }
        return g;
    }

    @FunctionalInterface
    public static interface GameFactory {
        /**
         * Create a game from the settings passed.
         */
        Game createGame(GameSettings s) throws IOException;
    }

    /**
     * Default game creation: board size, handicap and komi are taken straight from the settings.
     */
    public Game createGame(GameSettings s) throws IOException {
        return createGame(s.getBoardSize(), s.getHc(), s.getKomi());
    }

    @FunctionalInterface
    public static interface InterfaceFactory {
        /**
         * side is 1 for the black engine and 2 for the white one, as playGame calls it.
         */
        EngineInterface createInterface(EngineInfo info, GameSettings settings, Game g, int side)
                throws IOException;
    }

    @Data
    @NoArgsConstructor(force = true)
    public static class GameSettings {
        private final boolean aPlaysBlack;
        private final int boardSize;
        private final int hc;
        private final double komi;
        private final HashMap<String, Object> settings = new HashMap<>();

        /**
         * Chooses komi: any handicap gives 0.5, otherwise 7 on a 9x9 board and 7.5 on every other
         * size; e.g. (true, 19, 0) gets 7.5 and (true, 19, 2) gets 0.5.
         */
        public GameSettings(boolean blackA, int bs, int h) {
            aPlaysBlack = blackA;
            boardSize = bs;
            hc = h;
            if (hc != 0) {
                komi = 0.5;
            } else {
                if (boardSize == 9) {
                    komi = 7;
                } else {
                    komi = 7.5;
                }
            }
        }

        public GameSettings(boolean aPlaysBlack, int boardSize, int hc, double komi) {
            super();
            this.aPlaysBlack = aPlaysBlack;
            this.boardSize = boardSize;
            this.hc = hc;
            this.komi = komi;
        }
    }

    @Data
    @NoArgsConstructor(force = true)
    public static class EngineInfo {
        private final String id;
        private final String name;
        private final Map<String, String> settings;

        public EngineInfo(String id, String name, Map<String, String> settings) {
            super();
            this.id = id;
            this.name = name;
            this.settings = settings;
        }
    }

    /**
     * Repeats the same engine pair a/b once for each game setting, in list order.
     */
    public List<MatchSpec> createMatch(List<GameSettings> settings, int a, int b) {
        List<MatchSpec> result = new ArrayList<>();
        for (int ct = 0; ct < settings.size(); ct++) {
            result.add(new MatchSpec(settings.get(ct), a, b));
        }
        return result;
    }

    /**
     * Builds every setting × A index × B index combination, with settings outermost, and skips
     * pairs whose EngineInfo values are equal so an engine never meets an identical copy of
     * itself; e.g. 2 settings, a=[0,1], b=[0,1] with the same two entries in both pools gives 4
     * specs, since the 0/0 and 1/1 pairs are dropped.
     */
    public List<MatchSpec> createMatch(List<GameSettings> settings, List<Integer> a,
            List<Integer> b) {
        List<MatchSpec> result = new ArrayList<>();
        for (int ct = 0; ct < settings.size(); ct++) {
            for (int nroA : a) {
                for (int nroB : b) {
                    if (!enginesA.get(nroA).equals(enginesB.get(nroB))) {
                        result.add(new MatchSpec(settings.get(ct), nroA, nroB));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Passes index lists built from the sizes of the two engine pools to the combining
     * createMatch.
     */
    public List<MatchSpec> createFullSeries(List<GameSettings> settings) {
        return createMatch(settings, new ImmutableIntList(enginesA.size()),
                new ImmutableIntList(enginesB.size()));
    }

    /**
     * Play a single game.
     */
    public AutoGameResult playGame(GameSettings settings, Game g, InterfaceFactory inf, int anro,
            int bnro) throws IOException {

        log.log(Level.INFO, "EngineMatch play game {0} {1} {2}", new Object[] { anro, bnro,
                settings });

        // Colour assignment: when A plays black, engine anro of pool A is black and engine bnro of
        // pool B is white; otherwise the roles swap.
        EngineInfo sessionb = settings.isAPlaysBlack() ? enginesA.get(anro) : enginesB.get(bnro);
        EngineInfo sessionw = settings.isAPlaysBlack() ? enginesB.get(bnro) : enginesA.get(anro);

        EngineInterface eb = null;
        EngineInterface ew = null;
        AutoGameResult result;
        try {
            eb = inf.createInterface(sessionb, settings, g, 1);

            ew = inf.createInterface(sessionw, settings, g, 2);

            EngineAutoGame autoGame = new EngineAutoGame(eb, ew, g, 0, scorer);
            autoGame.setStop(stop);
            try {
                result = autoGame.play();

            } catch (IOException e) {
                log.log(Level.INFO, "EngineMatch play ", e);
                throw e;
            }

        } finally {
            // Both sessions are stopped even when creating the second interface or playing throws;
            // the null checks cover an interface that was never created.
            if (eb != null) {
                eb.sessionStop();
            }
            if (ew != null) {
                ew.sessionStop();
            }
        }

        // Value equality of GameSettings finds the index into MatchStatus; settings must equal an
        // entry of gameSettings for the index to be valid.
        int snro = gameSettings.indexOf(settings);
        if (result != null && result.getFirstResult() != null) {
            result.setSgfGame(result.createGameResult(sessionb.getName(), sessionw.getName()));

            log.log(Level.INFO, "EngineMatch result {0}", new Object[] { result.getFirstResult() });
            // Winner 1 is black, so A won exactly when its colour matches: A black and black won,
            // or A white and black lost.
            boolean blackWon = result.getFirstResult().getWinner() == 1;
            getMstat().addResult(anro, bnro, snro, (settings.isAPlaysBlack() == blackWon));
            return result;
        } else if (!stop.get()) {
            log.log(Level.WARNING, "No result {0}",new Object[]{result});
            getMstat().addFailed(anro, bnro, snro);
        }

        return null;
    }

    /**
     * Plays the specs in order, each on a fresh game from gf, and hands each result to save before
     * collecting it; the loop ends early once stop is set, and an IOException from a game or from
     * save ends the series.
     */
    public List<AutoGameResult> playGames(List<MatchSpec> games, GameFactory gf,
            InterfaceFactory inf, SaveMatchGames save) throws IOException {
        List<AutoGameResult> result = new ArrayList<>();
        for (MatchSpec ms : games) {
            if (stop.get()) {
                break;
            }
            GameSettings settings = ms.getSettings();
            Game game = gf.createGame(settings);
            AutoGameResult r = playGame(settings, game, inf, ms.getNroA(), ms.getNroB());
            save.saveResult(r);
            result.add(r);
        }
        return result;
    }

    public void dispose() {

    }

}
