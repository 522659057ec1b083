package net.alromex.sgf;

import java.util.EventListener;

/** Notified after a game's content changed. */
public interface GameChangeListener extends EventListener {
  void gameModified(GameChangeEvent evt);
}
