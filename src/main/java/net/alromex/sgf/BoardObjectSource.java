package net.alromex.sgf;

import java.util.Collection;

/**
 * A property value holding board objects.
 */
public interface BoardObjectSource {
  /** Adds every board object of the value to col. */
  void collectBoardObjects(Collection<BoardObject> col);

  /** Adds obj when it belongs to this value's family; false when it does not fit. */
  boolean addBoardObject(BoardObject obj);

  /** Removes obj; false when it was not held. */
  boolean removeBoardObject(BoardObject obj);
}
