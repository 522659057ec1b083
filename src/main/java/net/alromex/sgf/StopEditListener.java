package net.alromex.sgf;

import java.util.EventListener;

/** Asks editors of a game to stop editing. */
public interface StopEditListener extends EventListener {
  void editingStopped(StopEditEvent evt);
}
