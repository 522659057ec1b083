package net.alromex.sgf;

import net.alromex.sgf.parser.GameIOConfig;

/**
 * Reading and writing options of a game: the charset it was read with.
 */
public class SGFConfig extends GameIOConfig {
  private final String charset;

  public SGFConfig(String charset) {
    this.charset = charset;
  }

  /** Charset named when the game was read, null when none. */
  public String getCharset() {
    return charset;
  }
}
