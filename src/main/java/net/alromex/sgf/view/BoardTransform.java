package net.alromex.sgf.view;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

/**
 * Board transform used by editing: a shift, one of the eight board symmetries and a colour swap.
 * Symmetries are applied first (swap of x and y, then the mirrors), then the shift.
 */
public class BoardTransform {
	/** Whether black and white are exchanged. */
	public boolean invertColor;
	private boolean mirrorX, mirrorY, swapXY;
	private int shiftX, shiftY;

	/**
	 * Shift by the given amounts.
	 */
	public BoardTransform(int dx, int dy) {
		shiftX = dx;
		shiftY = dy;
	}

	/**
	 * Symmetry of the board: bit 0 mirrors x, bit 1 mirrors y, bit 2 swaps x and y and bit 3
	 * swaps the colours. The conf is not kept; sizes are read on each transform.
	 */
	public BoardTransform(int affine, GameConf conf) {
		mirrorX = (affine & 1) != 0;
		mirrorY = (affine & 2) != 0;
		swapXY = (affine & 4) != 0;
		invertColor = (affine & 8) != 0;
	}

	/**
	 * Transformed position, or null when it falls off the board.
	 */
	public BoardPosition transform(BoardPosition p, GameConf conf) {
		int x = p.getX(), y = p.getY();
		if (swapXY) {
			int t = x;
			x = y;
			y = t;
		}
		if (mirrorX)
			x = conf.getXSize() - 1 - x;
		if (mirrorY)
			y = conf.getYSize() - 1 - y;
		x += shiftX;
		y += shiftY;
		if (x < 0 || y < 0 || x >= conf.getXSize() || y >= conf.getYSize())
			return null;
		return BoardPosition.getPosition(x, y);
	}

	/**
	 * Colour after the transform: 1 and 2 swap when colours are inverted, other values stay.
	 */
	public int rotateColor(int color) {
		return invertColor && (color == 1 || color == 2) ? 3 - color : color;
	}
}
