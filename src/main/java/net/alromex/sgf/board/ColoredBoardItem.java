package net.alromex.sgf.board;

/**
 * Board object with a color (1 black, 2 white, 0 none).
 */
public interface ColoredBoardItem {
  int getColor();

  void setColor(int color);
}
