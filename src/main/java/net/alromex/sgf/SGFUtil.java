package net.alromex.sgf;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Small helpers of the SGF package: logging, file name extensions and colors.
 */
public final class SGFUtil {
  private static final Logger log = Logger.getLogger("net.alromex.sgf");

  private SGFUtil() {
  }

  public static void printLog(String msg) {
    log.warning(msg);
  }

  public static void printLog(String msg, Throwable t) {
    log.log(Level.WARNING, msg, t);
  }

  public static void logInfo(String msg) {
    log.info(msg);
  }

  public static void logWarning(String msg, Throwable t) {
    log.log(Level.WARNING, msg, t);
  }

  /** Extension of a file name without the dot, null when there is none. */
  public static String getExtension(String name) {
    int dot = name.lastIndexOf('.');
    int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    return dot > sep + 1 && dot < name.length() - 1 ? name.substring(dot + 1) : null;
  }

  /** The other color: 1 black and 2 white swap, other values stay. */
  public static int getAlternateColor(int color) {
    return color == 1 || color == 2 ? 3 - color : color;
  }
}
