package net.alromex.sgf.view;

import net.alromex.sgf.SGFFile;

/**
 * Running diagram numbers while the games of files are prepared for printing. Game and
 * variation diagrams have counters of their own; combined counts use the game counter for both.
 */
public class DiagramCounters {
	private boolean combineCounts;
	private int gameCounter = 1, variationCounter = 1;

	public void setCombineCounts(boolean combineCounts) {
		this.combineCounts = combineCounts;
	}

	/**
	 * Numbers start again for each file.
	 */
	public void startFile(SGFFile f) {
		gameCounter = variationCounter = 1;
	}

	/**
	 * Goes on from where the game's counters start.
	 */
	public void setCounters(DiagramFileCounters c) {
		if (combineCounts) {
			gameCounter = c.getFirstDiagram();
		} else {
			gameCounter = c.getFirstGameDiagram();
			variationCounter = c.getFirstVariationDiagram();
		}
	}

	/**
	 * Number for the next game diagram.
	 */
	public int nextGameDiagram() {
		return gameCounter++;
	}

	/**
	 * Number for the next variation diagram.
	 */
	public int nextVariationDiagram() {
		return combineCounts ? gameCounter++ : variationCounter++;
	}
}
