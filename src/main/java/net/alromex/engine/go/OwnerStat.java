package net.alromex.engine.go;

/**
 * Ownership gathered over the playouts through a node: per board index the black owned playouts
 * less the white owned ones, and the playouts that left the point to neither color.
 */
public class OwnerStat {
	final int[] ownerMap;
	final int[] sekiMap;
	int visits;

	public OwnerStat(int arraySize) {
		ownerMap = new int[arraySize];
		sekiMap = new int[arraySize];
	}

	public void add(IterationResult res) {
		visits++;
		for (int i = 0; i < ownerMap.length; i++) {
			switch (res.owner[i]) {
			case 0: sekiMap[i]++; break;
			case 1: ownerMap[i]++; break;
			case 2: ownerMap[i]--; break;
			default:
			}
		}
	}
}
