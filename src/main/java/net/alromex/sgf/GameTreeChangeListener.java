package net.alromex.sgf;

import java.util.EventListener;

/** Notified after the tree structure below a location changed. */
public interface GameTreeChangeListener extends EventListener {
  void gameTreeModified(GameTreeChangeEvent evt);
}
