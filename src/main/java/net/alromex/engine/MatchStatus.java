/*
 * Keeps win and failure counts for an engine match in a Stats array indexed by engine A, engine B
 * and game setting, plus overall totals. EngineMatch.playGame feeds it through addResult and
 * addFailed. printStat walks every A/B pair and, for each setting, prints a Wilson score estimate
 * of A's win rate with its 95% interval.
 */
package net.alromex.engine;

import java.io.PrintStream;
import java.util.Arrays;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Match status of a set of games. A set is defined like that all these games should be
 * compared in the end. A set can also contain duplications.
 */
@Data
@NoArgsConstructor(force = true)
public class MatchStatus {

    public static interface PairStatsPrint {
        public void printPair(PrintStream out, EngineMatch.GameSettings[] settings, Stats[] stats);
    }

    private int games;

    private int failed;

    /**
     * Every cell is filled by the constructor, so counting never meets a null cell; indexes
     * outside the sizes given throw.
     */
    private final Stats stats[][][];

    public MatchStatus(int playerACount, int playerBCount, int gameSettingCount) {
        stats = new Stats[playerACount][playerBCount][gameSettingCount];
        for (int ca = 0; ca < stats.length; ca++) {
            for (int cb = 0; cb < stats[ca].length; cb++) {
                for (int cg = 0; cg < stats[ca][cb].length; cg++) {
                    stats[ca][cb][cg] = new Stats();
                }
            }
        }
    }

    /**
     * Sizes the table from the match's engine pools and game settings, which must already be set.
     */
    public MatchStatus(EngineMatch e) {
        this(e.getEnginesA().size(), e.getEnginesB().size(), e.getGameSettings().size());
    }

    @Data
    @NoArgsConstructor
    public static class Stats {
        /**
         * wins counts only A's wins; games counts finished games and fails counts failed ones
         * separately, so failures are not part of games.
         */
        int wins;
        int games;
        int fails;
    }

    public void addResult(int engineA, int engineB, int gameSetting, boolean winA) {
        games++;
        Stats s = stats[engineA][engineB][gameSetting];
        s.games++;
        if (winA) {
            s.wins++;
        }
    }

    public void addFailed(int engineA, int engineB, int gameSetting) {
        failed++;
        Stats s = stats[engineA][engineB][gameSetting];
        s.fails++;
    }

    /**
     * Wilson score centre: with z=1.96, 7 wins in 10 games give (7+1.92)/(10+3.84) ≈ 0.645; with
     * no games it is 0.5.
     */
    static double estimate(double z, double sum, double value) {
        double z2 = z * z;
        return (value + 0.5 * z2) / (sum + z2);
    }

    /**
     * Wilson half-width for the same inputs: 1.96/13.84 × sqrt(7·3/10 + 0.96) ≈ 0.248, so the
     * printed range is about 0.397 to 0.892.
     */
    static double estimateDev(double z, double sum, double value) {
        double z2 = z * z;
        return z / (sum + z2) * Math.sqrt(value * (sum - value) / sum + z2 / 4);
    }

    public void printStat(PrintStream out, EngineMatch.GameSettings[] s, PairStatsPrint print) {
        for (int ca = 0; ca < stats.length; ca++) {
            for (int cb = 0; cb < stats[ca].length; cb++) {
                Stats[] st = stats[ca][cb];
                print.printPair(out, s, st);
            }
        }
    }

    public void printStat(PrintStream outStream, EngineMatch.GameSettings[] settings) {
        printStat(outStream, settings, (out, s, st) -> {
            // 1.96 gives the two-sided 95% interval.
            double z = 1.96;
            for (int ct = 0; ct < st.length; ct++) {
                Stats ss = st[ct];
                double wvalue = estimate(z, ss.getGames(), ss.getWins());
                double wdev = estimateDev(z, ss.getGames(), ss.getWins());
                out.format("stat %s  %.4f (%.4f-%.4f)\n", ss, wvalue, wvalue - wdev, wvalue + wdev);
            }
        });
    }

}
