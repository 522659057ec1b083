package net.alromex.sgf.view;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;

/**
 * Numbers of the diagrams (figures) of one game of a file: the numbers the game's first game
 * diagram (on the main line) and first variation diagram get, going on from the game before.
 */
public class DiagramFileCounters {
	private final int firstGameDiagram, firstVariationDiagram, firstDiagram;
	private int gameDiagrams, variationDiagrams;

	/**
	 * @param previous counters of the game before in the file, null for the first game
	 */
	public DiagramFileCounters(DiagramFileCounters previous, Game g) {
		firstGameDiagram = previous == null ? 1 : previous.getNextGameDiagram();
		firstVariationDiagram = previous == null ? 1 : previous.getNextVariationDiagram();
		firstDiagram = previous == null ? 1 : previous.getNextDiagram();
		for (Node n : g.getDiagramNodes()) {
			if (n.getParentVariation() == g.getRoot()) {
				gameDiagrams++;
			} else {
				variationDiagrams++;
			}
		}
	}

	public int getFirstGameDiagram() {
		return firstGameDiagram;
	}

	public int getFirstVariationDiagram() {
		return firstVariationDiagram;
	}

	/**
	 * First number when game and variation diagrams are counted together.
	 */
	public int getFirstDiagram() {
		return firstDiagram;
	}

	public int getNextGameDiagram() {
		return firstGameDiagram + gameDiagrams;
	}

	public int getNextVariationDiagram() {
		return firstVariationDiagram + variationDiagrams;
	}

	public int getNextDiagram() {
		return firstDiagram + gameDiagrams + variationDiagrams;
	}
}
