package net.alromex.sgf.property;

import java.io.Serializable;

/**
 * The rules of a game (RU), as written in the game record.
 */
public class GameRule implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String rule;

  public GameRule(String rule) {
    this.rule = rule;
  }

  private static String norm(String s) {
    return s.replaceAll("[\\s_-]", "").toLowerCase();
  }

  /** Whether the rules are named s, ignoring case, spaces and dashes, or s is their initials ("NZ"). */
  public boolean isRule(String s) {
    if (norm(rule).equals(norm(s)))
      return true;
    StringBuilder ini = new StringBuilder();
    for (String w : rule.trim().split("[\\s_-]+"))
      if (!w.isEmpty())
        ini.append(w.charAt(0));
    return ini.length() > 1 && ini.toString().equalsIgnoreCase(s);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof GameRule && ((GameRule) o).rule.equals(rule);
  }

  @Override
  public int hashCode() {
    return rule.hashCode();
  }

  @Override
  public String toString() {
    return rule;
  }
}
