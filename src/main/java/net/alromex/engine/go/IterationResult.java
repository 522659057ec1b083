package net.alromex.engine.go;

import java.util.Arrays;

/**
 * Outcome of one playout: the doubled area score (positive for black, komi taken off), the owner
 * of each board index at the end (0 none, 1 black, 2 white; -1 off the board) and the AMAF record.
 */
public class IterationResult {
	int score2;
	final byte[] owner;
	final AmafStat amafStat;

	public IterationResult(int arraySize) {
		owner = new byte[arraySize];
		Arrays.fill(owner, (byte) -1);
		amafStat = new AmafStat(arraySize);
	}

	void clear() {
		score2 = 0;
		amafStat.clear();
	}
}
