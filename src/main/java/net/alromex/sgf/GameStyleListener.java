package net.alromex.sgf;

import java.util.EventListener;

/** Notified when the variation style of a game changed. */
public interface GameStyleListener extends EventListener {
  void gameStyleChange();
}
