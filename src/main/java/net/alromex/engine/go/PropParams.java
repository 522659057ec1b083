package net.alromex.engine.go;

/**
 * Tuning parameters of the playout policy, which the search hands to its boards.
 */
public interface PropParams {
	/** Whether the heuristic with this index (into the chances in percent) is used this time. */
	boolean doProb(int prob);

	int doConfig(int conf);

	float doConfigFloat(int conf);
}
