package net.alromex.sgf.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.alromex.sgf.Game;

/**
 * A game found in a game source, read on demand: its identity, where it comes from and the game
 * itself.
 */
public abstract class GameData {
  public abstract GameIdentity getGameIdentity();

  public abstract String getUriString();

  public abstract File getFile();

  public abstract String getFileName();

  /** Name of the directory or archive holding the file. */
  public abstract String getContainerName();

  /** Index of the game in its file. */
  public abstract int getGameNro();

  public abstract InputStream getStream() throws IOException;

  /** The game, read when first asked; null when it cannot be read. */
  public abstract Game getSGFGame();

  /** Drops data kept about the nodes of a game read before. */
  protected void clearNodeMap() {
  }
}
