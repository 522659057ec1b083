package net.alromex.sgf;

import java.util.EventListener;

/** Notified when the modified flag of a game is set. */
public interface GameModifiedListener extends EventListener {
  void gameModified(Boolean modified);
}
