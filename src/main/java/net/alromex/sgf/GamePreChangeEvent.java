package net.alromex.sgf;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Sent before locations are deleted from a game. Each deleted location may name a replacement
 * that views should move to.
 */
public class GamePreChangeEvent extends EventObject {
  private final Map<Location, Location> deleted = new HashMap<Location, Location>();

  public GamePreChangeEvent(Game game) {
    super(game);
  }

  public void addDeletedLocation(Location loc, Location replacement) {
    deleted.put(loc, replacement);
  }

  public Set<Location> getDeletedLocations() {
    return new HashSet<Location>(deleted.keySet());
  }

  /**
   * Location to use instead of loc: the replacement of loc or of the nearest deleted location
   * above it, followed while the replacement is deleted too; null when loc stays.
   */
  public Location getReplacementRecursive(Location loc) {
    Location found = null;
    for (Location l = loc; l != null; l = l.getParent())
      if (deleted.containsKey(l))
        found = l;
    if (found == null)
      return null;
    Location r = deleted.get(found);
    Location more = r != null ? getReplacementRecursive(r) : null;
    return more != null ? more : r;
  }
}
