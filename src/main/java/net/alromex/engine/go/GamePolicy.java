package net.alromex.engine.go;

import java.io.PrintStream;

/**
 * When a search stops and when its side resigns.
 */
public class GamePolicy {
	static final float RESIGN_WIN_RATE = 0.1f;

	/** Whether the search stops as soon as its best move can no longer be overtaken. */
	public boolean stopClear = true;

	/** Part of the search done, 1 or more when it is to stop: by simulations, by time until deadline (0: none). */
	public float iterationProgress(int nsim, int iteration, long startTime, long deadline, TreeNode root, TreeNode bestNode) {
		if (stopClear && bestNode != null && 2 * bestNode.v > nsim) {
			return 1;
		}
		float done = (float) iteration / nsim;
		if (deadline > 0) {
			done = Math.max(done, (float) (System.currentTimeMillis() - startTime) / (deadline - startTime));
		}
		return done;
	}

	/** Whether the side to play at n resigns: its best move wins too rarely. */
	public boolean resign(PrintStream out, BestMoveSearch search, TreeNode n) {
		TreeNode best = n.bestMove(search);
		return best != null && best.v >= BestMoveSearch.SCORING_ITERATIONS_MIN && best.winRate() < RESIGN_WIN_RATE;
	}
}
