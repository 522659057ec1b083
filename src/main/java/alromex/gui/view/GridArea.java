/*
 * Draws the board part of a diagram and maps between board points and pixels. BoardMetrics sets it
 * up through setView, updateTypography and setMoveSize (which sets the grid) before it places and
 * draws it. pointX/pointY give the pixel centre of a board point, and findPosition does the
 * reverse. drawContent fills the background and draws the grid. For each viewed point in range it
 * then stacks the item, territory, evaluation, dimming, selection and warning marks, and draws the
 * drag rectangle last. The static paintItem and drawCentered are also used by ExceptionArea and
 * CoordinateArea.
 */
package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.setting.Typography;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.Set;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.view.BoardExtra;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.PositionEvaluation;

/**
 * The board: grid, hoshi, stones, move numbers, marks, labels, variation markers, territory,
 * dimmed points, evaluations and the selection. Shows the points lowX..highX, lowY..highY of the
 * diagram, one grid apart.
 */
class GridArea extends PaintArea {
  static final Color WOOD = new Color(0xE2B86B);
  /**
   * Colour of navigation labels and symbols; used only when not drawing black and white.
   */
  private static final Color NAVIGATION = new Color(0x1F5FBF);
  /**
   * Used opaque for outlines and the drag rectangle, and with alpha 70 to tint selected points.
   */
  private static final Color SELECTION = new Color(0x3070FF);

  private Diagram diagram;
  private BoardOptions options;
  /**
   * Inclusive range of shown board indices, as set by setView.
   */
  private int lowX, lowY, highX, highY;
  /**
   * Pixel distance between lines, from setMoveSize; while it is 0, findPosition returns null.
   */
  private double grid;
  private boolean bw;
  private Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 10);
  /**
   * Typography may give null; boardColor then falls back to white.
   */
  private Color background = WOOD;

  GridArea() {
    super(AREA_BOARD);
  }

  void setView(Diagram d, BoardOptions opt, int lx, int ly, int hx, int hy, boolean blackWhite) {
    diagram = d;
    options = opt;
    lowX = lx;
    lowY = ly;
    highX = hx;
    highY = hy;
    bw = blackWhite;
  }

  @Override
  public void setMoveSize(MediaContext mc, double x, double y) {
    // Only x is used, so cells are always square.
    grid = x;
  }

  @Override
  public void updateTypography(Typography typography) {
    font = typography.getFont();
    background = typography.getBackground();
  }

  Diagram getDiagram() {
    return diagram;
  }

  double getGrid() {
    return grid;
  }

  int getLowX() {
    return lowX;
  }

  int getLowY() {
    return lowY;
  }

  int getHighX() {
    return highX;
  }

  int getHighY() {
    return highY;
  }

  /**
   * lowX sits half a grid in from the left edge; with getX 10, grid 20 and lowX 3, point 5 is at
   * 10 + 2.5 * 20 = 60.
   */
  double pointX(int x) {
    return getX() + (x - lowX + 0.5) * grid;
  }

  double pointY(int y) {
    return getY() + (y - lowY + 0.5) * grid;
  }

  /**
   * The shown point under (px, py); clamped to the nearest shown point, or null outside when not
   * clamping.
   */
  BoardPosition findPosition(double px, double py, boolean clamp) {
    if (grid <= 0)
      return null;
    // floor rather than a plain cast, so positions just left of or above the area give -1, not 0;
    // px = getX() - 5 with grid 20 gives floor(-0.25) = -1, which is out of range.
    int x = lowX + (int) Math.floor((px - getX()) / grid);
    int y = lowY + (int) Math.floor((py - getY()) / grid);
    if (x < lowX || x > highX || y < lowY || y > highY) {
      if (!clamp)
        return null;
      // Clamping moves each coordinate into the range separately; a press below and to the right
      // of a 0..8 view gives (8, 8).
      x = Math.max(lowX, Math.min(highX, x));
      y = Math.max(lowY, Math.min(highY, y));
    }
    return BoardPosition.getPosition(x, y);
  }

  private Color boardColor() {
    // Black-and-white output always uses a white board.
    return bw || background == null ? Color.WHITE : background;
  }

  @Override
  protected void drawContent(MediaContext mc, BoardExtra ext) {
    Graphics2D g = (Graphics2D) mc.getGraphics2D().create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setColor(boardColor());
    g.fill(getArea());
    drawGrid(g, mc.isRaster());
    // The offset is passed to getMoveNumber so move numbers are shown relative to it.
    int offset = diagram.getNumberOffset();
    // Reference for the score loss that colours each evaluated point.
    float best = ext.getBestScoreForColor(diagram);
    for (int x = lowX; x <= highX; x++) {
      for (int y = lowY; y <= highY; y++) {
        BoardPosition pos = BoardPosition.getPosition(x, y);
        BoardItem item = ext.getItem(diagram, pos);
        // Points not viewed get only the grid lines.
        if (!item.isViewed())
          continue;
        double cx = pointX(x), cy = pointY(y);
        // The stone or label is drawn first, so territory, dimming and selection overlays lie on
        // top of it.
        paintItem(g, item, cx, cy, grid, offset, font, bw, boardColor());
        if (item.getTerritory() != null) {
          double s = grid * 0.36;
          g.setColor(item.getTerritory().getColor() == 1 ? Color.BLACK : Color.WHITE);
          g.fill(new Rectangle2D.Double(cx - s / 2, cy - s / 2, s, s));
          g.setColor(Color.BLACK);
          g.setStroke(new BasicStroke((float) (grid / 30)));
          g.draw(new Rectangle2D.Double(cx - s / 2, cy - s / 2, s, s));
        }
        // Evaluations are drawn only on empty points (stone colour 0) and only when the option is
        // on.
        if (item.hasEvaluation() && item.getStoneColor() == 0 && options.isShowEvaluation())
          paintEvaluation(g, item.getEvaluation(), cx, cy, best);
        Rectangle2D cell = new Rectangle2D.Double(cx - grid / 2, cy - grid / 2, grid, grid);
        if (item.isDimmed()) {
          g.setColor(new Color(255, 255, 255, 150));
          g.fill(cell);
        }
        if (ext.getPoints() != null && ext.getPoints().contains(pos)) {
          g.setColor(new Color(SELECTION.getRed(), SELECTION.getGreen(), SELECTION.getBlue(), 70));
          g.fill(cell);
        }
        if (isSelected(item, ext.getSelected())) {
          g.setColor(SELECTION);
          g.setStroke(new BasicStroke((float) (grid / 12)));
          g.draw(new Rectangle2D.Double(cx - grid * 0.45, cy - grid * 0.45, grid * 0.9, grid * 0.9));
        }
        if (ext.getMarks() != null && ext.getMarks().contains(pos)) {
          g.setColor(Color.RED);
          g.fill(new Ellipse2D.Double(cx + grid * 0.2, cy - grid * 0.45, grid * 0.25, grid * 0.25));
        }
      }
    }
    // The rectangle covers whole cells, from half a grid before the low point to half a grid after
    // the high one, so its width is (highX - lowX + 1) * grid.
    if (ext.getAreas() != null) {
      g.setColor(SELECTION);
      // The stroke is at least 1 pixel wide, so it stays visible on small grids.
      g.setStroke(new BasicStroke((float) Math.max(1, grid / 12)));
      g.draw(new Rectangle2D.Double(pointX(ext.getAreas().getLowX()) - grid / 2,
        pointY(ext.getAreas().getLowY()) - grid / 2,
        (ext.getAreas().getHighX() - ext.getAreas().getLowX() + 1) * grid,
        (ext.getAreas().getHighY() - ext.getAreas().getLowY() + 1) * grid));
    }
    g.dispose();
  }

  private static boolean isSelected(BoardItem item, Set<BoardObject> sel) {
    if (sel == null || sel.isEmpty())
      return false;
    // True if the item holds any of the selected objects.
    for (BoardObject o : sel)
      if (item.hasBoardObject(o))
        return true;
    return false;
  }

  /**
   * Lines and hoshi. Lines run on past the shown part when the board goes on there; the board
   * edges are thicker.
   */
  private void drawGrid(Graphics2D g, boolean raster) {
    // Lines are grid / 24 wide; on raster media they are rounded to whole pixels and at least 1,
    // so grid 19 gives 1. Edges are twice as wide.
    double thin = raster ? Math.max(1, Math.round(grid / 24)) : grid / 24;
    BasicStroke thinStroke = new BasicStroke((float) thin);
    BasicStroke edgeStroke = new BasicStroke((float) (thin * 2));
    int xs = diagram.getXSize(), ys = diagram.getYSize();
    // When the shown part starts or ends at the board edge, the lines stop at the edge point;
    // otherwise they reach the area border.
    double top = lowY == 0 ? pointY(0) : getY(), bottom = highY == ys - 1 ? pointY(highY) : getBottom();
    double left = lowX == 0 ? pointX(0) : getX(), right = highX == xs - 1 ? pointX(highX) : getRight();
    g.setColor(Color.BLACK);
    for (int x = lowX; x <= highX; x++) {
      // The thick stroke marks only the real board edges, never the cut sides of a partial view.
      g.setStroke(x == 0 || x == xs - 1 ? edgeStroke : thinStroke);
      g.draw(new Line2D.Double(pointX(x), top, pointX(x), bottom));
    }
    for (int y = lowY; y <= highY; y++) {
      g.setStroke(y == 0 || y == ys - 1 ? edgeStroke : thinStroke);
      g.draw(new Line2D.Double(left, pointY(y), right, pointY(y)));
    }
    if (!diagram.getElements().isHcPoints())
      return;
    int[] hx = hoshi(xs), hy = hoshi(ys);
    // The dot radius is at least 1.5 line widths, so dots stay visible beside thick lines.
    double r = Math.max(grid / 10, thin * 1.5);
    for (int ix = 0; ix < hx.length; ix++) {
      for (int iy = 0; iy < hy.length; iy++) {
        // The side hoshi only on big boards; small ones have the corners and the centre.
        boolean side = (ix == 2) != (iy == 2);
        // Index 2 exists only on odd sizes and is the middle line, so side is true when exactly
        // one of the pair is the middle. Hoshi outside the shown range are skipped.
        if ((side && Math.min(xs, ys) < 15) || hx[ix] < lowX || hx[ix] > highX || hy[iy] < lowY || hy[iy] > highY)
          continue;
        g.fill(new Ellipse2D.Double(pointX(hx[ix]) - r, pointY(hy[iy]) - r, 2 * r, 2 * r));
      }
    }
  }

  /**
   * Hoshi lines of a board side: 3 (or 2 below 13) from each edge, and the middle on odd sizes.
   */
  private static int[] hoshi(int n) {
    if (n < 7)
      return new int[0];
    int d = n >= 13 ? 3 : 2;
    // 19 gives {3, 15, 9}, 9 gives {2, 6, 4}, and 8 gives {2, 5}.
    return n % 2 == 1 ? new int[] { d, n - 1 - d, n / 2 } : new int[] { d, n - 1 - d };
  }

  /**
   * Stone, move number or label and mark of an item, centred on (cx, cy); also used for the
   * stones in exception texts.
   */
  static void paintItem(Graphics2D g, BoardItem item, double cx, double cy, double grid, int offset, Font font,
      boolean bw, Color board) {
    int color = item.getStoneColor();
    // Stones are 0.94 of the grid, so neighbouring stones do not touch.
    double d = grid * 0.94;
    String txt = null;
    boolean navi = false;
    // Text priority: a shown, positive move number, then the label, then the navigation label.
    if (item.isViewStoneNumber() && item.getMoveNumber(offset) > 0)
      txt = String.valueOf(item.getMoveNumber(offset));
    else if (item.getLabelString() != null)
      txt = item.getLabelString();
    else if (item.getNavigationLabel() != null) {
      txt = item.getNavigationLabel();
      navi = true;
    }
    Ellipse2D circle = new Ellipse2D.Double(cx - d / 2, cy - d / 2, d, d);
    if (color > 0) {
      g.setColor(color == 1 ? Color.BLACK : Color.WHITE);
      g.fill(circle);
      g.setColor(Color.BLACK);
      g.setStroke(new BasicStroke((float) (grid / 24)));
      g.draw(circle);
    }
    else if (txt != null) {
      // Clears the lines behind the text.
      g.setColor(board);
      // The cleared disc is 0.8 of a stone, in the board colour.
      g.fill(new Ellipse2D.Double(cx - d * 0.4, cy - d * 0.4, d * 0.8, d * 0.8));
    }
    // Text is white on black stones and black on empty points or white stones; navigation text on
    // empty points turns blue unless drawing black and white.
    Color fore = color == 1 ? Color.WHITE : Color.BLACK;
    if (navi && !bw)
      fore = color == 0 ? NAVIGATION : fore;
    if (txt != null) {
      g.setColor(fore);
      // Text of three or more characters, such as move 100, gets the smaller size.
      float size = (float) (grid * (txt.length() > 2 ? 0.42 : 0.55));
      drawCentered(g, font.deriveFont(navi ? Font.BOLD : font.getStyle(), size), txt, cx, cy);
    }
    // A mark of the item's own wins over the navigation symbol; the navigation colour is used only
    // when the navigation symbol is what gets drawn.
    int sym = item.getSymbolNro() != 0 ? item.getSymbolNro() : item.getNavigationSymbol();
    if (sym != 0) {
      g.setColor(sym == item.getNavigationSymbol() && item.getSymbolNro() == 0 && !bw ? NAVIGATION : fore);
      paintSymbol(g, sym, cx, cy, grid);
    }
  }

  /**
   * Mark symbol: 1 and 6 X, 2 circle, 3 triangle, 4 square, 5 selected point.
   */
  static void paintSymbol(Graphics2D g, int sym, double cx, double cy, double grid) {
    // All shapes scale from r, 0.27 of the grid.
    double r = grid * 0.27;
    g.setStroke(new BasicStroke((float) (grid / 14)));
    switch (sym) {
      case 1:
      case 6:
        g.draw(new Line2D.Double(cx - r, cy - r, cx + r, cy + r));
        g.draw(new Line2D.Double(cx - r, cy + r, cx + r, cy - r));
        break;
      case 2:
        g.draw(new Ellipse2D.Double(cx - r, cy - r, 2 * r, 2 * r));
        break;
      case 3:
        Path2D.Double p = new Path2D.Double();
        p.moveTo(cx, cy - r * 1.2);
        p.lineTo(cx + r * 1.1, cy + r * 0.75);
        p.lineTo(cx - r * 1.1, cy + r * 0.75);
        p.closePath();
        g.draw(p);
        break;
      case 4:
        g.draw(new Rectangle2D.Double(cx - r * 0.9, cy - r * 0.9, r * 1.8, r * 1.8));
        break;
      case 5:
        // This case sets its own colour and tints the whole cell grey, whatever colour the caller
        // set.
        g.setColor(new Color(128, 128, 128, 120));
        g.fill(new Rectangle2D.Double(cx - grid / 2, cy - grid / 2, grid, grid));
        break;
      default:
        break;
    }
  }

  /**
   * Analysis of an empty point: a disc coloured by the score lost against the best move with the
   * winrate and score lead, or a small disc sized by the policy alone.
   */
  private void paintEvaluation(Graphics2D g, PositionEvaluation e, double cx, double cy, float best) {
    MoveEvaluation me = e.getMoveEval();
    if (me == null) {
      // Without a move evaluation, the diameter is sqrt(policy) * 1.2 grids, kept within
      // 0.15..0.8; policy 0.25 gives 0.6 grids.
      double d = grid * Math.max(0.15, Math.min(0.8, Math.sqrt(e.getPolicyEval()) * 1.2));
      g.setColor(bw ? Color.GRAY : new Color(40, 90, 200, 140));
      g.fill(new Ellipse2D.Double(cx - d / 2, cy - d / 2, d, d));
      return;
    }
    // Loss is how far this point's score falls short of the best one; without a score it counts as
    // 0.
    float loss = e.getScoreForColor() != null ? best - e.getScoreForColor() : 0;
    // The first-ordered move is blue; otherwise loss below 1 is green, below 3 yellow, below 6
    // orange, else red, so a loss of 4 is orange.
    Color c = me.getOrder() == 0 ? new Color(60, 170, 240) : loss < 1 ? new Color(80, 200, 80)
      : loss < 3 ? new Color(230, 210, 60) : loss < 6 ? new Color(240, 140, 40) : new Color(220, 60, 50);
    double d = grid * 0.9;
    // In black and white the disc is white with the black outline.
    g.setColor(bw ? Color.WHITE : c);
    g.fill(new Ellipse2D.Double(cx - d / 2, cy - d / 2, d, d));
    g.setColor(Color.BLACK);
    g.setStroke(new BasicStroke((float) (grid / 30)));
    g.draw(new Ellipse2D.Double(cx - d / 2, cy - d / 2, d, d));
    Font f = font.deriveFont((float) (grid * 0.32));
    // The winrate is shown as a rounded percentage above the centre and the signed score lead
    // below it; 0.534 and 1.5 give "53" and "+1.5".
    drawCentered(g, f, String.format("%.0f", me.getWinrate() * 100), cx, cy - grid * 0.17);
    drawCentered(g, f, String.format("%+.1f", me.getScoreLead()), cx, cy + grid * 0.19);
  }

  static void drawCentered(Graphics2D g, Font f, String txt, double cx, double cy) {
    g.setFont(f);
    FontMetrics fm = g.getFontMetrics(f);
    // Subtracting half the string width centres it horizontally; the baseline at cy + (ascent -
    // descent) / 2 centres the glyphs vertically on cy.
    g.drawString(txt, (float) (cx - fm.stringWidth(txt) / 2.0),
      (float) (cy + (fm.getAscent() - fm.getDescent()) / 2.0));
  }
}
