package net.alromex.sgf.util;

/**
 * Asked by long running work (reading, searching) whether the user has cancelled it.
 */
public interface CancelStatus {
  boolean isCancelled();
}
