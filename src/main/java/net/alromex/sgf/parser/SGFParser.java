package net.alromex.sgf.parser;

import static net.alromex.sgf.SGFFile.FORMAT_AUTO;
import static net.alromex.sgf.SGFFile.FORMAT_GIB;
import static net.alromex.sgf.SGFFile.FORMAT_NGF;
import static net.alromex.sgf.SGFFile.FORMAT_SGF;
import static net.alromex.sgf.SGFFile.FORMAT_UGI;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFSettings;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.util.CancelStatus;

/**
 * Reads the games of a file into one NodeDataContainer each. SGF is parsed from the tokens; UGI,
 * NGF and GIB are read line by line into the same data, as if they were SGF: moves as B and W,
 * game info as PB PW BR WR KM HA RE DT SZ, handicap stones as AB. Text values come out decoded in
 * the charset of the file.
 */
public class SGFParser {
  private static final Pattern CA = Pattern.compile("(?<![A-Z])CA\\s*\\[([^\\]]*)\\]");
  private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

  private final SGFTokenizer token;
  private final CancelStatus cancel;
  private final List<NodeDataContainer> games = new ArrayList<>();
  private int next;
  private int maxNodes;

  // state of the SGF game tree being read
  private NodeDataContainer cur;
  private Map<String, List<String>> node;
  private int nodeCount;

  public SGFParser(SGFTokenizer token, CancelStatus cancel) {
    this.token = token;
    this.cancel = cancel;
  }

  /**
   * Reads all games and returns the format. useType FORMAT_AUTO recognises it from the content.
   * maxNodes > 0 limits the nodes read per game. Throws when no game can be read.
   */
  public int parseFile(int useType, String cs, int maxNodes) throws SGFReadError {
    this.maxNodes = maxNodes;
    int format = useType != FORMAT_AUTO ? useType : detect(token.getText());
    if (format != FORMAT_NGF && format != FORMAT_GIB && format != FORMAT_UGI) {
      format = FORMAT_SGF;
    }
    if (token.isRaw()) {
      // Decoded before the values are split, as in Shift_JIS or Big5 a second byte may be '\'.
      // So the CA of the first game serves the whole file.
      Matcher ca = CA.matcher(token.getText());
      token.decode(charset(cs, format == FORMAT_SGF && ca.find() ? ca.group(1) : null));
    }
    if (format == FORMAT_NGF) {
      readNgf();
    } else if (format == FORMAT_GIB) {
      readGib();
    } else if (format == FORMAT_UGI) {
      readUgi();
    } else {
      readSgf();
    }
    if (games.isEmpty()) {
      throw new SGFReadError(null, SGFReadError.ERR_FORMAT, "No game found", token.getLine());
    }
    return format;
  }

  public boolean hasNext() {
    return next < games.size();
  }

  public NodeDataContainer next() {
    return games.get(next++);
  }

  private static int detect(String text) {
    if (text.contains("(;")) {
      return FORMAT_SGF;
    }
    if (text.contains("[Data]")) {
      return FORMAT_UGI;
    }
    return text.contains("\\GS") ? FORMAT_GIB : FORMAT_SGF;
  }

  /**
   * The first valid of: cs when the settings force it, the file's CA when the settings allow it,
   * cs, the charset of the settings.
   */
  private static Charset charset(String cs, String ca) {
    SGFSettings set = SGFSettings.getSGFSettings();
    for (String name : new String[] { set.isForceCharacterSet() ? cs : null, set.isAutoCharacterSet() ? ca : null, cs,
        set.getCharacterSet() }) {
      try {
        if (name != null) {
          return Charset.forName(name.trim());
        }
      } catch (IllegalArgumentException e) {
        // not a known charset: try the next
      }
    }
    return StandardCharsets.ISO_8859_1;
  }

  private void checkCancel() throws SGFReadError {
    if (cancel != null && cancel.isCancelled()) {
      throw new SGFReadError(null, SGFReadError.ERR_CANCELLED);
    }
  }

  private void readSgf() throws SGFReadError {
    boolean junk = false;
    for (int t; (t = token.nextToken()) != SGFTokenizer.EOF;) {
      if (t == '(' || t == ';') {
        if (t == ';') {
          token.addWarning(SGFReadError.ERR_SYNTAX, "Missing '(' before a game");
        }
        NodeDataContainer g = readTree(t == ';' ? t : token.nextToken());
        if (g != null) {
          games.add(g);
        }
        junk = false;
      } else if (!junk) {
        junk = true;
        token.addWarning(SGFReadError.ERR_SYNTAX, "Text outside a game tree");
      }
    }
  }

  /** Reads one game tree from its first token after '('. Returns null for an empty tree. */
  private NodeDataContainer readTree(int t) throws SGFReadError {
    NodeDataContainer root = new NodeDataContainer();
    Deque<NodeDataContainer> open = new ArrayDeque<>();
    List<String> values = null;
    cur = root;
    node = null;
    nodeCount = 0;
    for (;; t = token.nextToken()) {
      if (t == ';') {
        checkCancel();
        values = null;
        startNode();
      } else if (t == SGFTokenizer.ID) {
        values = null;
        if (token.getString().isEmpty()) {
          token.addWarning(SGFReadError.ERR_PROPERTY, "Property without capital letters");
        } else if (node == null && !skipping()) {
          token.addWarning(SGFReadError.ERR_SYNTAX, "Missing ';' before a property");
          startNode();
        }
        if (node != null && !token.getString().isEmpty()) {
          values = node.computeIfAbsent(token.getString(), k -> new ArrayList<>());
        }
      } else if (t == SGFTokenizer.VALUE) {
        if (values != null) {
          values.add(token.getString());
        } else if (!skipping()) {
          token.addWarning(SGFReadError.ERR_SYNTAX, "Value without a property");
        }
      } else if (t == '(') {
        open.push(cur);
        cur.getVariations().add(cur = new NodeDataContainer());
        node = null;
        values = null;
      } else if (t == ')' && !open.isEmpty()) {
        close(cur, open.peek());
        cur = open.pop();
        node = null;
        values = null;
      } else {
        if (t == SGFTokenizer.EOF) {
          token.addWarning(SGFReadError.ERR_SYNTAX, "Missing ')' at the end");
          for (; !open.isEmpty(); cur = open.pop()) {
            close(cur, open.peek());
          }
        }
        close(root, null);
        break;
      }
    }
    if (root.getNodes().isEmpty()) {
      if (root.getVariations().isEmpty()) {
        token.addWarning(SGFReadError.ERR_SYNTAX, "Empty game tree");
        return null;
      }
      root.addNode();
    }
    return root;
  }

  private boolean skipping() {
    return maxNodes > 0 && nodeCount >= maxNodes;
  }

  /** A node after variations starts one more variation. Past maxNodes nodes are skipped. */
  private void startNode() {
    node = null;
    if (skipping()) {
      return;
    }
    if (!cur.getVariations().isEmpty()) {
      token.addWarning(SGFReadError.ERR_SYNTAX, "Node after variations");
      cur.getVariations().add(cur = new NodeDataContainer());
    }
    node = cur.addNode();
    nodeCount++;
  }

  /**
   * Tidies a closed tree: a single variation continues the sequence, and a tree without nodes
   * hands its variations to the parent.
   */
  private static void close(NodeDataContainer c, NodeDataContainer parent) {
    List<NodeDataContainer> vars = c.getVariations();
    if (vars.size() == 1) {
      NodeDataContainer v = vars.remove(0);
      c.getNodes().addAll(v.getNodes());
      vars.addAll(v.getVariations());
    }
    if (c.getNodes().isEmpty() && parent != null) {
      parent.getVariations().remove(c);
      parent.getVariations().addAll(vars);
    }
  }

  // ---- line based formats: one game each

  private static void put(Map<String, List<String>> node, String id, String value) {
    if (value != null && !value.isBlank()) {
      node.computeIfAbsent(id, k -> new ArrayList<>()).add(value.trim());
    }
  }

  /** Root node with GM and SZ. */
  private static LinkedHashMap<String, List<String>> root(NodeDataContainer g, int size) {
    LinkedHashMap<String, List<String>> r = g.addNode();
    put(r, "GM", "1");
    put(r, "SZ", Integer.toString(size));
    return r;
  }

  /** Adds a move node (x, y from 0 at the top left; off the board is a pass). False past maxNodes. */
  private boolean move(NodeDataContainer g, boolean white, int x, int y, int size) {
    if (maxNodes > 0 && g.getNodes().size() >= maxNodes) {
      return false;
    }
    g.addNode().put(white ? "W" : "B", new ArrayList<>(List.of(point(x, y, size))));
    return true;
  }

  private static String point(int x, int y, int size) {
    return x < 0 || y < 0 || x >= size || y >= size ? "" : BoardPosition.getPosition(x, y).toSGFPos();
  }

  /** HA and the usual handicap points as AB. */
  private static void handicap(Map<String, List<String>> root, int size, int h) {
    if (h < 2) {
      return;
    }
    put(root, "HA", Integer.toString(Math.min(h, 9)));
    for (BoardSetup s : new Game(size, size).handicapStones(9, h)) {
      put(root, "AB", s.getPosition().toSGFPos());
    }
  }

  private static int toInt(String s, int def) {
    Matcher m = NUMBER.matcher(s == null ? "" : s);
    return m.find() ? (int) Double.parseDouble(m.group()) : def;
  }

  /** "White wins by 3.5" style text as W+3.5, W+R or W+T; other text stays as it is. */
  private static String result(String s) {
    String l = s.toLowerCase();
    String c = l.contains("white") || s.contains("백") ? "W+" : l.contains("black") || s.contains("흑") ? "B+" : null;
    if (c == null) {
      return s;
    }
    if (l.contains("resign") || s.contains("불계")) {
      return c + "R";
    }
    if (l.contains("time") || s.contains("시간")) {
      return c + "T";
    }
    Matcher m = NUMBER.matcher(s);
    return m.find() ? c + m.group() : c;
  }

  /** YYYY-MM-DD from a leading YYYYMMDD or from the first three numbers; other text stays. */
  private static String date(String s) {
    List<String> p = new ArrayList<>();
    for (Matcher m = Pattern.compile("\\d+").matcher(s); m.find();) {
      p.add(m.group());
    }
    if (!p.isEmpty() && p.get(0).length() >= 8) {
      String d = p.get(0);
      return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8);
    }
    return p.size() < 3 || p.get(0).length() != 4 ? s
        : String.format("%s-%02d-%02d", p.get(0), Integer.parseInt(p.get(1)), Integer.parseInt(p.get(2)));
  }

  /**
   * NGF as read here: line 1 game name, 2 board size, 3 white player and 4 black player, each
   * followed by the rank as last word, 5 web site, 6 handicap, 7 unused, 8 komi, 9 date starting
   * with YYYYMMDD, 10 unused, 11 result ("White wins by resign!"), 12 number of moves, then one
   * line per move: "PM", two characters move number, colour B or W, column and row letters with
   * 'B' the first line (anything off the board is a pass), two more characters.
   */
  private void readNgf() throws SGFReadError {
    checkCancel();
    String[] h = new String[12];
    for (int i = 0; i < h.length; i++) {
      if ((h[i] = token.readLine()) == null) {
        throw new SGFReadError(null, SGFReadError.ERR_FORMAT, "NGF header incomplete", token.getLine());
      }
      h[i] = h[i].trim();
    }
    NodeDataContainer g = new NodeDataContainer();
    int size = toInt(h[1], 19);
    Map<String, List<String>> r = root(g, size);
    put(r, "GN", h[0]);
    player(r, "PW", "WR", h[2]);
    player(r, "PB", "BR", h[3]);
    handicap(r, size, toInt(h[5], 0));
    Matcher km = NUMBER.matcher(h[7]);
    put(r, "KM", km.find() ? km.group() : null);
    put(r, "DT", date(h[8]));
    put(r, "RE", result(h[10]));
    for (String s; (s = token.readLine()) != null;) {
      s = s.trim();
      if (s.length() >= 7 && s.startsWith("PM") && (s.charAt(4) == 'B' || s.charAt(4) == 'W')) {
        if (!move(g, s.charAt(4) == 'W', s.charAt(5) - 'B', s.charAt(6) - 'B', size)) {
          break;
        }
      } else if (!s.isEmpty()) {
        token.addWarning(SGFReadError.ERR_SYNTAX, "Not an NGF move: " + s);
      }
    }
    games.add(g);
  }

  /** NGF player line: the name, then the rank as last word. */
  private static void player(Map<String, List<String>> r, String name, String rank, String s) {
    int sp = s.lastIndexOf(' ');
    put(r, name, sp < 0 ? s : s.substring(0, sp));
    put(r, rank, sp < 0 ? null : s.substring(sp + 1).replace("*", ""));
  }

  /**
   * GIB as read here: header lines "\[KEY=value\]" (GAMEBLACKNAME and GAMEWHITENAME as
   * "name (rank)", GAMERESULT, GAMEDATE, GAMEGONGJE the komi in tenths), the line "INI 0 1 h ..."
   * with the handicap h and move lines "STO 0 n c x y", c 1 black and 2 white, x and y from 0 at
   * the top left. The board is 19x19.
   */
  private void readGib() throws SGFReadError {
    checkCancel();
    Map<String, String> info = new HashMap<>();
    NodeDataContainer g = new NodeDataContainer();
    Map<String, List<String>> r = root(g, 19);
    int ha = 0;
    boolean full = false;
    for (String s; (s = token.readLine()) != null;) {
      s = s.trim();
      String[] f = s.split("\\s+");
      int eq = s.indexOf('=');
      if (s.startsWith("\\[") && s.endsWith("\\]") && eq > 0) {
        info.put(s.substring(2, eq).trim(), s.substring(eq + 1, s.length() - 2).trim());
      } else if (f[0].equals("INI") && f.length > 3) {
        ha = toInt(f[3], 0);
      } else if (f[0].equals("STO") && f.length > 5 && !full) {
        full = !move(g, f[3].equals("2"), toInt(f[4], -1), toInt(f[5], -1), 19);
      }
    }
    if (info.isEmpty() && g.getNodes().size() == 1) {
      throw new SGFReadError(null, SGFReadError.ERR_FORMAT, "Not a GIB file", token.getLine());
    }
    gibPlayer(r, "PB", "BR", info.get("GAMEBLACKNAME"));
    gibPlayer(r, "PW", "WR", info.get("GAMEWHITENAME"));
    handicap(r, 19, ha);
    Matcher km = NUMBER.matcher(info.getOrDefault("GAMEGONGJE", ""));
    if (km.find()) {
      String k = km.group();
      put(r, "KM", k.contains(".") ? k : new BigDecimal(k).movePointLeft(1).stripTrailingZeros().toPlainString());
    }
    put(r, "RE", info.get("GAMERESULT") == null ? null : result(info.get("GAMERESULT")));
    put(r, "DT", info.get("GAMEDATE") == null ? null : date(info.get("GAMEDATE")));
    games.add(g);
  }

  /** GIB player: "name (rank)". */
  private static void gibPlayer(Map<String, List<String>> r, String name, String rank, String s) {
    int p = s == null ? -1 : s.lastIndexOf('(');
    put(r, name, p < 0 ? s : s.substring(0, p));
    put(r, rank, p < 0 ? null : s.substring(p + 1).replace(")", ""));
  }

  /**
   * UGI as read here: in "[Header]" lines "Key=value,..." (PlayerB and PlayerW name,rank; Size;
   * Hdcp handicap,komi; Komi; Result or Winner as colour,score; Date), in "[Data]" lines
   * "XY,Cn,..." with column X and row Y as letters from 'A' (row 'A' at the bottom), colour C B or
   * W and move number n, 0 for a setup stone (AB, AW). Other sections are skipped.
   */
  private void readUgi() throws SGFReadError {
    checkCancel();
    NodeDataContainer g = new NodeDataContainer();
    Map<String, String> info = new HashMap<>();
    List<String[]> data = new ArrayList<>();
    String section = "";
    for (String s; (s = token.readLine()) != null;) {
      s = s.trim();
      int eq = s.indexOf('=');
      if (s.startsWith("[")) {
        section = s;
      } else if (section.equalsIgnoreCase("[Header]") && eq > 0) {
        info.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim());
      } else if (section.equalsIgnoreCase("[Data]") && !s.isEmpty()) {
        data.add(s.split(","));
      }
    }
    int size = toInt(info.get("Size"), 19);
    Map<String, List<String>> r = root(g, size);
    for (String[] p : new String[][] { { "PlayerB", "PB", "BR" }, { "PlayerW", "PW", "WR" } }) {
      String[] f = info.getOrDefault(p[0], "").split(",");
      put(r, p[1], f[0]);
      put(r, p[2], f.length > 1 ? f[1] : null);
    }
    String[] hc = info.getOrDefault("Hdcp", "").split(",");
    int ha = toInt(hc[0], 0);
    put(r, "HA", ha >= 2 ? Integer.toString(ha) : null);
    put(r, "KM", info.getOrDefault("Komi", hc.length > 1 ? hc[1] : null));
    String[] re = info.getOrDefault("Result", info.getOrDefault("Winner", "")).split(",");
    put(r, "RE", re.length > 1 && re[0].matches("[BW]") ? re[0] + "+" + re[1] : result(re[0]));
    put(r, "DT", date(info.getOrDefault("Date", "").split(",")[0]));
    for (String[] f : data) {
      if (f.length < 2 || f[0].length() != 2 || f[1].length() < 2 || "BW".indexOf(f[1].charAt(0)) < 0) {
        token.addWarning(SGFReadError.ERR_SYNTAX, "Not a UGI move: " + String.join(",", f));
        continue;
      }
      int x = f[0].charAt(0) - 'A', y = size - 1 - (f[0].charAt(1) - 'A');
      boolean white = f[1].charAt(0) == 'W';
      if (toInt(f[1], 1) == 0) {
        put(r, white ? "AW" : "AB", point(x, y, size));
      } else if (!move(g, white, x, y, size)) {
        break;
      }
    }
    games.add(g);
  }
}
