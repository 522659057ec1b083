package net.alromex.sgf.util;

/**
 * Identifies a game in a game source (a file, a database).
 */
public interface GameIdentity {
}
