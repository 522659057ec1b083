/*
 * Holds game-info texts by property id, with typed access on top of them. Komi and handicap are
 * parsed from their raw texts and fall back to 0. Rules are wrapped in a GameRule, and the setters
 * write formatted texts back. Applying the value records its node as the diagram's game-info node.
 */
package net.alromex.sgf.property;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;

/**
 * Game information: the texts of the game-info properties keyed by property id.
 */
public class ValueInfo extends ValueTextBase {
  private static final long serialVersionUID = 1L;

  public ValueInfo() {
    // false means no long-text map is made up front, though getLongValues creates one on demand.
    super(false);
  }

  @Override
  public FamilyDef getFamily() {
    return FamilyInfo.getFamilyInfo();
  }

  private String text(String id) {
    return getTextValues().get(id);
  }

  public String getBlackPlayer() {
    return text("PB");
  }

  public String getWhitePlayer() {
    return text("PW");
  }

  public String getBlackRank() {
    return text("BR");
  }

  public String getWhiteRank() {
    return text("WR");
  }

  public String getDateRaw() {
    return text("DT");
  }

  public String getResultRaw() {
    return text("RE");
  }

  public String getHandicapRaw() {
    return text("HA");
  }

  public String getKomiRaw() {
    return text("KM");
  }

  /** Komi, 0 when not given. */
  public double getKomi() {
    Double d = getKomiRaw() != null ? SgfNumber.parse(getKomiRaw()) : null;
    // A missing KM or one like "abc" gives 0, while "6.5" gives 6.5.
    return d != null ? d : 0;
  }

  public void setKomi(double komi) {
    // A whole number is written without a fraction, so 6.0 becomes "6" and 6.5 stays "6.5".
    setTextValue("KM", SgfNumber.format(komi));
  }

  /** Handicap, 0 when not given. */
  public int getHandicap() {
    Double d = getHandicapRaw() != null ? SgfNumber.parse(getHandicapRaw()) : null;
    // intValue truncates, so "2.7" gives a handicap of 2.
    return d != null ? d.intValue() : 0;
  }

  public void setHandicap(int hc) {
    setTextValue("HA", Integer.toString(hc));
  }

  /** Rules (RU), null when not given. */
  public GameRule getRules() {
    String r = text("RU");
    // A blank RU counts as absent, and the text is trimmed before wrapping.
    return r != null && !r.trim().isEmpty() ? new GameRule(r.trim()) : null;
  }

  public void setRules(GameRule rule) {
    // A null rule removes RU.
    setTextValue("RU", rule != null ? rule.toString() : null);
  }

  @Override
  public void applyValue(Game game, Node node, Diagram d, boolean exceptions) {
    d.setGameInfoNode(node);
  }

  @Override
  public void clearValue(Game game, Node node, Diagram d) {
  }
}
