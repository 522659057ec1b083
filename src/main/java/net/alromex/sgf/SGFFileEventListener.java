package net.alromex.sgf;

import java.io.File;
import java.util.EventListener;

/** Notified of changes to an SGFFile: its location, its games and its modified flag. */
public interface SGFFileEventListener extends EventListener {
  void fileLocationChanged(File f);

  void gamesChanged(Game[] games);

  void fileModified(boolean modified);
}
