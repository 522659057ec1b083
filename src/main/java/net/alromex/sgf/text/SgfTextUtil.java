package net.alromex.sgf.text;

import java.text.MessageFormat;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

/**
 * Texts of the SGF model: board locations, move references, exception lines of diagrams and
 * variation letters.
 */
public final class SgfTextUtil {
  /** Exception formats by BoardException type (1 at, 2 pass); {0} the move, {1} the target. */
  private static final String[] EXCEPTION_FORMAT = { "{0}", "{0} at {1}", "{0} pass" };
  private static char mainVariationChar = 'Z';

  private SgfTextUtil() {
  }

  /** Letter of the main line, used for variation 0. */
  public static void setMainVariationChar(char ch) {
    mainVariationChar = Character.toUpperCase(ch);
  }

  /**
   * Letter of variation n: the main variation letter for 0, then A, B, ... skipping that letter;
   * null past the alphabet.
   */
  public static String variation2Char(int n) {
    if (n == 0)
      return String.valueOf(mainVariationChar);
    char c = (char) ('A' + n - 1);
    if (c >= mainVariationChar)
      c++;
    return c <= 'Z' ? String.valueOf(c) : null;
  }

  /** "D16" style (column letters without I, rows from the bottom), or "4-16" (column-row from the upper left). */
  public static String getLocationText(GameConf g, BoardPosition pos, boolean jap) {
    if (jap && pos.isBoard())
      return (pos.getX() + 1) + "-" + (pos.getY() + 1);
    return pos.toGtpPos(g);
  }

  /** The move number, or the color name for an unnumbered stone. */
  public static String getMoveReference(int color, int number) {
    if (number > 0)
      return Integer.toString(number);
    return color == 1 ? "Black" : "White";
  }

  /** Exception line of a diagram, vals filled into the format of the type. */
  public static String getExceptionFormat(int type, Object[] vals) {
    String f = type > 0 && type < EXCEPTION_FORMAT.length ? EXCEPTION_FORMAT[type] : EXCEPTION_FORMAT[0];
    return MessageFormat.format(f, vals);
  }
}
