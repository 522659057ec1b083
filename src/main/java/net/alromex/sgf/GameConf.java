package net.alromex.sgf;

/**
 * Board dimensions of a game, a diagram or a board.
 */
public interface GameConf {
  int getXSize();

  int getYSize();

  default int getBoardAreaSize() {
    return getXSize() * getYSize();
  }
}
