package net.alromex.engine.go;

import java.util.Arrays;

/**
 * All-moves-as-first record of one iteration: per board index the color that played there first,
 * 0 for none. Moves played while a ko is open go to koMap, which only ko positions accept.
 */
public class AmafStat {
	final int[] map;
	final int[] koMap;

	public AmafStat(int arraySize) {
		map = new int[arraySize];
		koMap = new int[arraySize];
	}

	public void addAmaf(int color, int pos, boolean ko) {
		int[] m = ko ? koMap : map;
		if (m[pos] == 0) {
			m[pos] = color;
		}
	}

	void clear() {
		Arrays.fill(map, 0);
		Arrays.fill(koMap, 0);
	}
}
