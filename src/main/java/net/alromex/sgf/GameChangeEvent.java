package net.alromex.sgf;

import java.util.EventObject;
import java.util.HashSet;

/** Content of some locations of a game changed. */
public class GameChangeEvent extends EventObject {
  private final HashSet<Location> modified = new HashSet<Location>();
  private boolean boardChanged = true;

  public GameChangeEvent(Game game) {
    super(game);
  }

  public Game getGame() {
    return (Game) getSource();
  }

  public void addModifiedLocation(Location loc) {
    modified.add(loc);
  }

  public HashSet<Location> getModifiedLocation() {
    return modified;
  }

  /** Whether the change can alter a board shown from the game. */
  public boolean isBoardChanged() {
    return boardChanged;
  }

  public void setBoardChanged(boolean val) {
    boardChanged = val;
  }
}
