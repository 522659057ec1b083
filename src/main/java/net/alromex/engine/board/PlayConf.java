package net.alromex.engine.board;

import net.alromex.sgf.GameConf;

/**
 * Board size, komi and rules a game is played with.
 */
public interface PlayConf extends GameConf {

    /** Komi doubled so half points stay integral, e.g. 6.5 is 13. */
    int getKomi2();

    RuleSet getRuleSet();
}
