package net.alromex.sgf.parser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a game file byte for byte as chars (ISO-8859-1). SGFParser decodes the text values later in
 * the charset of each game.
 */
public class SGFInStream extends InputStreamReader {
  public SGFInStream(InputStream in) {
    super(in, StandardCharsets.ISO_8859_1);
  }
}
