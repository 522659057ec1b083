package net.alromex.sgf;

import java.util.EventListener;

/** Notified before locations of a game are deleted. */
public interface GamePreChangeListener extends EventListener {
  void gamePreModification(GamePreChangeEvent evt);
}
