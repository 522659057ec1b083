package net.alromex.sgf.property;

/**
 * Number texts of SGF property values.
 */
final class SgfNumber {
  private SgfNumber() {
  }

  /** "6.5", or "6" for a whole number. */
  static String format(double d) {
    return d == Math.rint(d) && Math.abs(d) < 1e15 ? Long.toString((long) d) : Double.toString(d);
  }

  /** The number, or null when v is not one. */
  static Double parse(String v) {
    try {
      return Double.valueOf(v.trim());
    } catch (NumberFormatException e) {
      return null;
    }
  }
}
