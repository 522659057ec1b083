package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.setting.Typography;

import java.awt.Color;
import java.awt.Font;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.view.BoardExtra;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramElements;
import net.alromex.sgf.view.TextComment;

/**
 * Lays out the paint areas of a diagram (board, coordinates, and unless the board is plain also
 * title, exceptions, comment, diagram and page) and paints them on a media. Fitting to the area
 * chooses the grid so that the diagram fills the given size; otherwise the grid is fixed.
 */
public class BoardMetrics {
  private final GridArea board = new GridArea();
  private final CoordinateArea xCoord = new CoordinateArea(PaintArea.AREA_XCOORD, board);
  private final CoordinateArea yCoord = new CoordinateArea(PaintArea.AREA_YCOORD, board);
  private final TextPaintArea title = new TextPaintArea(PaintArea.AREA_TITLE);
  private final TextPaintArea comment = new TextPaintArea(PaintArea.AREA_COMMENT);
  private final TextPaintArea diagramArea = new TextPaintArea(PaintArea.AREA_DIAGRAM);
  private final TextPaintArea page = new TextPaintArea(PaintArea.AREA_PAGE);
  private final ExceptionArea exception = new ExceptionArea();
  /** Shown areas in painting order, the containing ones first. */
  private final LinkedHashMap<String, PaintArea> areas = new LinkedHashMap<>();
  private final HashMap<String, Typography> typography = new HashMap<>();
  private BoardOptions options = new BoardOptions();
  private boolean fitToArea = true;
  private boolean plainBoard = true;
  private boolean bw;
  private double grid = 18;

  public BoardMetrics() {
    for (String id : PaintArea.areas)
      typography.put(id, new Typography());
    typography.get(PaintArea.AREA_BOARD).setBackground(GridArea.WOOD);
    typography.get(PaintArea.AREA_TITLE).setFontStyle(Font.BOLD);
    typography.get(PaintArea.AREA_TITLE).setFontSize(14);
    typography.get(PaintArea.AREA_EXCEPTION).setFontSize(12);
    typography.get(PaintArea.AREA_PAGE).setBackground(Color.WHITE);
  }

  /**
   * Places the areas of the diagram within width x height.
   */
  public void layout(MediaContext mc, Diagram d, double width, double height) {
    areas.clear();
    // Shown points: the bounds of the viewed items, the whole board when none is viewed.
    int lx = d.getXSize(), ly = d.getYSize(), hx = -1, hy = -1;
    BoardItem[][] items = d.getBoard();
    for (int x = 0; x < d.getXSize(); x++)
      for (int y = 0; y < d.getYSize(); y++)
        if (items[x][y].isViewed()) {
          lx = Math.min(lx, x);
          ly = Math.min(ly, y);
          hx = Math.max(hx, x);
          hy = Math.max(hy, y);
        }
    if (hx < 0) {
      lx = ly = 0;
      hx = d.getXSize() - 1;
      hy = d.getYSize() - 1;
    }
    int cols = hx - lx + 1, rows = hy - ly + 1;
    DiagramElements el = d.getElements();
    double coord = el.isCoordinates() ? 0.8 : 0;
    board.setView(d, options, lx, ly, hx, hy, bw);
    xCoord.setOptions(options);
    yCoord.setOptions(options);
    exception.setDiagram(d, options, bw);
    title.setText(plainBoard || !el.isTitle() || "".equals(d.getDiagramTitle()) ? null : d.getDiagramTitle());
    StringBuilder com = new StringBuilder();
    for (TextComment tc : plainBoard ? Collections.<TextComment>emptyList() : d.getComments())
      if (tc.getValue() != null && tc.getValue().getComment() != null)
        com.append(com.length() > 0 ? "\n" : "").append(tc.getValue().getComment());
    comment.setText(com.length() > 0 ? com.toString() : null);
    boolean showEx = !plainBoard && el.isExceptions() && !d.getExceptions().isEmpty();
    for (PaintArea a : new PaintArea[] { board, xCoord, yCoord, title, comment, diagramArea, page, exception })
      a.updateTypography(typography.get(a.getId()));

    double margin = plainBoard ? 0 : grid;
    double g = grid;
    if (fitToArea) {
      double text = textHeight(mc, width - 2 * margin, showEx);
      g = Math.min((width - 2 * margin) / (cols + coord), (height - 2 * margin - text) / (rows + coord));
      if (mc.isRaster())
        g = Math.floor(g);
      if (g <= 0)
        return;
    }
    double boardW = cols * g, coordW = coord * g, diagW = boardW + coordW;
    double text = textHeight(mc, diagW, showEx);
    double diagH = rows * g + coordW + text;
    double x0 = fitToArea ? Math.max(margin, (width - diagW) / 2) : margin;
    double y = fitToArea ? Math.max(margin, (height - diagH) / 2) : margin;
    if (!plainBoard) {
      place(mc, page, 0, 0, fitToArea ? width : diagW + 2 * margin, fitToArea ? height : diagH + 2 * margin);
      place(mc, diagramArea, x0, y, diagW, diagH);
    }
    if (title.getHeight() > 0) {
      place(mc, title, x0, y, diagW, title.getHeight());
      y += title.getHeight();
    }
    if (coord > 0) {
      place(mc, xCoord, x0 + coordW, y, boardW, coordW);
      place(mc, yCoord, x0, y + coordW, coordW, rows * g);
    }
    board.setMoveSize(mc, g, g);
    place(mc, board, x0 + coordW, y + coordW, boardW, rows * g);
    y += coordW + rows * g;
    if (showEx) {
      place(mc, exception, x0, y, diagW, exception.getHeight());
      y += exception.getHeight();
    }
    if (comment.getHeight() > 0)
      place(mc, comment, x0, y, diagW, comment.getHeight());
  }

  /**
   * Height of title, exceptions and comment wrapped to width.
   */
  private double textHeight(MediaContext mc, double width, boolean showEx) {
    double h = 0;
    for (PaintArea a : new PaintArea[] { title, comment, exception }) {
      a.setHeight(mc, 0);
      if (a != exception || showEx)
        a.setWidth(mc, width);
      h += a.getHeight();
    }
    return h;
  }

  private void place(MediaContext mc, PaintArea a, double x, double y, double w, double h) {
    a.setX(x);
    a.setY(y);
    a.setWidth(mc, w);
    a.setHeight(mc, h);
    areas.put(a.getId(), a);
  }

  /**
   * Paints the laid out areas.
   */
  public void paint(MediaContext mc, BoardExtra ext) {
    for (PaintArea a : areas.values())
      a.draw(mc, ext);
  }

  /**
   * Innermost shown area at (x, y), or null.
   */
  public PaintArea findHit(double x, double y) {
    PaintArea hit = null;
    for (PaintArea a : areas.values())
      if (a.getArea().contains(x, y))
        hit = a;
    return hit;
  }

  /**
   * The shown area of the id, or null.
   */
  public PaintArea findArea(String id) {
    return areas.get(id);
  }

  public Map<String, PaintArea> getAreas() {
    return areas;
  }

  /**
   * Board point under (x, y), null off the board.
   */
  public BoardPosition findPosition(double x, double y) {
    return areas.containsKey(PaintArea.AREA_BOARD) ? board.findPosition(x, y, false) : null;
  }

  /**
   * Shown board point nearest to (x, y), null before a layout.
   */
  public BoardPosition findNearestPosition(double x, double y) {
    return areas.containsKey(PaintArea.AREA_BOARD) ? board.findPosition(x, y, true) : null;
  }

  /**
   * Typography of the area id (PaintArea.AREA_*); changes apply at the next layout.
   */
  public Typography getTypography(String id) {
    return typography.get(id);
  }

  public BoardOptions getOptions() {
    return options;
  }

  public void setOptions(BoardOptions options) {
    this.options = options;
  }

  public boolean isFitToArea() {
    return fitToArea;
  }

  public void setFitToArea(boolean fitToArea) {
    this.fitToArea = fitToArea;
  }

  public boolean isPlainBoard() {
    return plainBoard;
  }

  public void setPlainBoard(boolean plainBoard) {
    this.plainBoard = plainBoard;
  }

  public boolean isBw() {
    return bw;
  }

  public void setBw(boolean bw) {
    this.bw = bw;
  }

  /**
   * Grid used when not fitting to the area.
   */
  public double getGrid() {
    return grid;
  }

  public void setGrid(double grid) {
    this.grid = grid;
  }
}
