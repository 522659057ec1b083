package net.alromex.sgf.property;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders text property ids: the ids of ORDER first in that order, then the others
 * alphabetically.
 */
public class TextSorter implements Comparator<String>, Serializable {
  private static final long serialVersionUID = 1L;
  private static final String[] ORDER = { "GN", "PB", "BR", "BT", "PW", "WR", "WT", "DT", "EV", "RO", "PC", "RU",
      "HA", "KM", "TM", "OT", "RE", "N", "C" };

  private static int rank(String s) {
    for (int ct = 0; ct < ORDER.length; ct++)
      if (ORDER[ct].equals(s))
        return ct;
    return ORDER.length;
  }

  @Override
  public int compare(String a, String b) {
    int d = rank(a) - rank(b);
    return d != 0 ? d : a.compareTo(b);
  }
}
