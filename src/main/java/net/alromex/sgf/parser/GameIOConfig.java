package net.alromex.sgf.parser;

/**
 * Options for writing a game. SGFWriter needs none yet; the game model's configuration extends it.
 */
public class GameIOConfig {
}
