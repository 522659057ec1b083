/*
 * Default setup rules: handicaps above one are placed and recorded as setup moves, and the board
 * score is halved. The game ends once at least two game moves exist and the last two history
 * entries are both 1.
 */
package net.alromex.engine.board;

public interface PlaySetupConf extends PlayConf {

    int getHandicap();

    default void setupInitialBoard(GroupBoard board) {
        int hc = getHandicap();
        if (hc > 1) {
            board.addHandicap(hc);
            board.setSetupMoves(board.moves);
        }
    }

    default float score(GroupBoard board, float[] areas) {
        return board.score(areas) / 2.0f;
    }

    default boolean gameEnded(GroupBoard board) {
        if (board.getGameMoveCount() < 2) return false;
        return (board.getHistory(board.getMoveCount() - 1) == 1) &&
                (board.getHistory(board.getMoveCount() - 2) == 1);
    }
}
