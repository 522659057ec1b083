package net.alromex.engine.go;

/**
 * Area estimate of a position from the ownership of its playouts, in the board's index layout.
 */
public class ScoreStat {
	/** Owner per board index: 1 black, 2 white, 0 dame or undecided, -1 seki. */
	final int[] ownerMap;
	/** Doubled score of the owned areas, positive for black, komi taken off. */
	int score2;

	public ScoreStat(int arraySize) {
		ownerMap = new int[arraySize];
	}

	public int[] getOwnerMap() {
		return ownerMap;
	}
}
