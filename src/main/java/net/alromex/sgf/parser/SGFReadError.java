package net.alromex.sgf.parser;

/**
 * A problem found while reading a game record. The code says what went wrong; mandatory errors
 * must be shown to the user, warnings (SGFReadWarning) may be.
 */
public class SGFReadError extends Exception {
  public static final int ERR_SYNTAX = 1;
  public static final int ERR_PROPERTY = 2;
  public static final int ERR_VALUE = 3;
  public static final int ERR_FORMAT = 4;
  public static final int ERR_CANCELLED = 5;

  private final int code;
  private final int line;

  public SGFReadError(Throwable cause, int code) {
    this(cause, code, null, 0);
  }

  public SGFReadError(Throwable cause, String message) {
    this(cause, ERR_FORMAT, message, 0);
  }

  public SGFReadError(Throwable cause, int code, String message, int line) {
    super(message != null ? message : "error " + code, cause);
    this.code = code;
    this.line = line;
  }

  public int getCode() {
    return code;
  }

  /** Line of the input where the problem was seen, 0 when not known. */
  public int getLine() {
    return line;
  }

  public boolean isMandatoryMessage() {
    return true;
  }
}
