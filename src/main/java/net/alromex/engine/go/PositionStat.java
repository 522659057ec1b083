package net.alromex.engine.go;

/**
 * Statistics of one board point during a search; the search keeps one per point, with its index.
 */
public class PositionStat {
	final int pos;

	public PositionStat(int pos) {
		this.pos = pos;
	}
}
