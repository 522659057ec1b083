package net.alromex.sgf.view;

/**
 * Options of a board view that the exception texts depend on.
 */
public interface BoardViewOptions {
	/**
	 * Whether board locations are written the Japanese way.
	 */
	boolean isJapaneseCoordinates();
}
