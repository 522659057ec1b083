package net.alromex.sgf;

import java.util.EventObject;

/** The children of a location were added, removed or reordered. */
public class GameTreeChangeEvent extends EventObject {
  private final Location parent;

  public GameTreeChangeEvent(Game game, Location parent) {
    super(game);
    this.parent = parent;
  }

  public Game getGame() {
    return (Game) getSource();
  }

  /** The location whose children changed. */
  public Location getParent() {
    return parent;
  }
}
