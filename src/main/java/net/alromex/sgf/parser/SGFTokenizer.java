package net.alromex.sgf.parser;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a game file into SGF tokens: the structure characters ( ) ;, property identifiers and
 * bracketed values with the escapes removed. The line based formats read it line by line instead.
 * The whole input is read at construction. Problems that were worked around are collected as
 * warnings with their line numbers, also those the parser adds.
 */
public class SGFTokenizer {
  public static final int EOF = -1;
  public static final int ID = -2;
  public static final int VALUE = -3;

  private String text;
  /** True while the chars are the file's bytes (SGFInStream) and not yet decoded. */
  private boolean raw;
  private int pos;
  private int line = 1;
  private String string;
  private List<SGFReadError> warnings;

  public SGFTokenizer(Reader in) throws IOException {
    raw = in instanceof SGFInStream;
    StringWriter w = new StringWriter();
    in.transferTo(w);
    text = w.toString();
    // byte order mark, as bytes of UTF-8 or as a char
    pos = text.startsWith(raw ? "\u00EF\u00BB\u00BF" : "\uFEFF") ? (raw ? 3 : 1) : 0;
  }

  public boolean isRaw() {
    return raw;
  }

  /** Decodes the rest of the input, once, when it was read as bytes. */
  public void decode(Charset cs) {
    if (raw) {
      text = new String(text.substring(pos).getBytes(StandardCharsets.ISO_8859_1), cs);
      pos = 0;
      raw = false;
    }
  }

  /** The whole input, for recognising the format. */
  public String getText() {
    return text;
  }

  public int getLine() {
    return line;
  }

  /** Null when nothing was reported. */
  public List<SGFReadError> getWarnings() {
    return warnings;
  }

  public void addWarning(int code, String message) {
    addWarning(code, message, line);
  }

  private void addWarning(int code, String message, int at) {
    if (warnings == null) {
      warnings = new ArrayList<>();
    }
    warnings.add(new SGFReadWarning(code, message, at));
  }

  /** The identifier (upper case letters only) or value of the last ID or VALUE token. */
  public String getString() {
    return string;
  }

  private char read() {
    char c = text.charAt(pos++);
    if (c == '\n' || (c == '\r' && (pos == text.length() || text.charAt(pos) != '\n'))) {
      line++;
    }
    return c;
  }

  /** Returns '(', ')', ';', ID, VALUE or EOF. Other characters are skipped with a warning. */
  public int nextToken() {
    boolean junk = false;
    while (pos < text.length()) {
      char c = text.charAt(pos);
      if (c == '(' || c == ')' || c == ';') {
        pos++;
        return c;
      }
      if (c == '[') {
        pos++;
        string = readValue();
        return VALUE;
      }
      if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
        // long identifiers of old files such as AddBlack keep their capitals: AB
        StringBuilder sb = new StringBuilder();
        for (; pos < text.length() && Character.isLetter(c = text.charAt(pos)); pos++) {
          if (c >= 'A' && c <= 'Z') {
            sb.append(c);
          }
        }
        string = sb.toString();
        return ID;
      }
      if (!junk && !Character.isWhitespace(c)) {
        junk = true;
        addWarning(SGFReadError.ERR_SYNTAX, "Unexpected character '" + c + "'");
      }
      read();
    }
    return EOF;
  }

  /** Reads up to the closing ']'. Line ends become '\n'; an escaped line end is removed. */
  private String readValue() {
    StringBuilder sb = new StringBuilder();
    int start = line;
    while (pos < text.length()) {
      char c = read();
      if (c == ']') {
        return sb.toString();
      }
      boolean escaped = c == '\\' && pos < text.length();
      if (escaped) {
        c = read();
      }
      if (c == '\r' || c == '\n') {
        if (pos < text.length() && text.charAt(pos) == (c == '\r' ? '\n' : '\r')) {
          read();
        }
        if (escaped) {
          continue;
        }
        c = '\n';
      }
      sb.append(c);
    }
    addWarning(SGFReadError.ERR_SYNTAX, "Value not terminated by ']'", start);
    return sb.toString();
  }

  /** The next line without its line end, null at the end of the input. */
  public String readLine() {
    if (pos >= text.length()) {
      return null;
    }
    int start = pos;
    char c = 0;
    while (pos < text.length() && (c = text.charAt(pos)) != '\n' && c != '\r') {
      pos++;
    }
    String s = text.substring(start, pos);
    if (pos < text.length()) {
      read();
      if (c == '\r' && pos < text.length() && text.charAt(pos) == '\n') {
        read();
      }
    }
    return s;
  }
}
