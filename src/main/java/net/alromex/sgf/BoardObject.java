package net.alromex.sgf;

import net.alromex.sgf.parser.GenericPropertyFamily;
import net.alromex.sgf.view.BoardTransform;

/**
 * An object on a board point (stone, mark, label, territory, ...) held by a property value.
 */
public interface BoardObject extends Cloneable {
  /** getType names of the objects each board edit mode works on. */
  String[] FILTER_MOVE = { "Move" };
  String[] FILTER_SETUP = { "Setup" };
  String[] FILTER_MARK = { "Label", "Markup", "Dimming" };
  String[] FILTER_TERRITORY = { "Territory" };

  BoardObject clone();

  /** Kind name such as "Move" or "Label". */
  String getType();

  /** SGF property id such as "B" or "LB". */
  String getTypeCode();

  GenericPropertyFamily getFamily();

  FamilyValue getFamilyValue();

  void setFamilyValue(FamilyValue val);

  Node getNode();

  BoardPosition getPosition();

  void setPosition(BoardPosition pos);

  BoardPosition getEndPosition();

  void setEndPosition(BoardPosition pos);

  boolean isSelectedWith(double x1, double y1, double x2, double y2);

  boolean isSelectedWith(BoardArea area);

  boolean canTransform(BoardTransform trans, GameConf conf);

  void transform(BoardTransform trans, GameConf conf);

  boolean includeThis(String key);

  boolean isOneOfTypes(String[] key);
}
