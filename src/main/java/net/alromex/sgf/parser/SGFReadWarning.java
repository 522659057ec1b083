package net.alromex.sgf.parser;

/**
 * A problem that the reader worked around, such as an unknown or malformed property value.
 */
public class SGFReadWarning extends SGFReadError {
  public SGFReadWarning(int code, String message, int line) {
    super(null, code, message, line);
  }

  @Override
  public boolean isMandatoryMessage() {
    return false;
  }
}
