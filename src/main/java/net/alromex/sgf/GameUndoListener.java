package net.alromex.sgf;

import java.util.EventListener;

/** Notified when the undo or redo state of a game changed. */
public interface GameUndoListener extends EventListener {
  void undoChanged();
}
