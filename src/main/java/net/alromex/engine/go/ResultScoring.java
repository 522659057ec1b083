package net.alromex.engine.go;

/**
 * Value of a result for the tree policy: the win rate weighted by weight, the rest from the
 * squashed score, whose magnitude stays below range.
 */
public class ResultScoring {
	private final float weight;
	private final int range;

	public ResultScoring(float weight, int range) {
		this.weight = weight;
		this.range = range;
	}

	/** Value for color of a win rate and a squashed score that is positive for black, in 0..1. */
	public float value(int color, float winRate, float wrappedScore) {
		float score = (color == 1 ? wrappedScore : -wrappedScore) / range;
		return weight * winRate + (1 - weight) * (0.5f + score / 2);
	}
}
