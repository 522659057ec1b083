package net.alromex.sgf.parser;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

/**
 * Writes SGF as UTF-8, the charset that SGFWriter names in every root node.
 */
public class SGFOutStream extends OutputStreamWriter {
  public SGFOutStream(OutputStream out) {
    super(out, StandardCharsets.UTF_8);
  }
}
