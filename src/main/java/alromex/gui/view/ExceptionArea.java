/*
 * Shows a diagram's exception messages as a row of words and small stones that wraps to the area
 * width. Call setDiagram and updateTypography before setWidth. setWidth splits each message into
 * pieces, places them into lines and sets the height from the line count. drawContent then draws
 * each piece at its stored place. The height is known only after setWidth, so BoardMetrics calls
 * setWidth before it reads getHeight.
 */
package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.setting.Typography;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.view.BoardExtra;
import net.alromex.sgf.view.BoardViewOptions;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.ExceptionFormatter;

/**
 * The exceptions of a diagram ("7 at 3"), with the moves and the points they refer to drawn as
 * small stones and labels within the text, wrapped to the width.
 */
class ExceptionArea extends PaintArea {
  private Diagram diagram;
  private BoardViewOptions options;
  private boolean bw;
  private Typography typography = new Typography();
  /** Laid out pieces: a String or a BoardItem, with its x and line. */
  private final List<Object> pieces = new ArrayList<>();
  /**
   * Runs parallel to pieces: entry i holds the x offset within the area and the line index of
   * piece i.
   */
  private final List<double[]> places = new ArrayList<>();
  private double lineHeight, stoneSize;

  ExceptionArea() {
    super(AREA_EXCEPTION);
  }

  void setDiagram(Diagram d, BoardViewOptions opt, boolean blackWhite) {
    diagram = d;
    options = opt;
    bw = blackWhite;
  }

  @Override
  public void updateTypography(Typography typography) {
    this.typography = typography;
  }

  @Override
  public void setWidth(MediaContext mc, double width) {
    super.setWidth(mc, width);
    pieces.clear();
    places.clear();
    FontMetrics fm = TextPaintArea.fontMetrics(mc, typography);
    stoneSize = fm.getHeight() * 1.2;
    lineHeight = stoneSize * 1.1;
    double x = 0;
    int line = 0;
    for (ExceptionFormatter f : ExceptionFormatter.getExceptionTextView(diagram)) {
      for (Object o : f.getMessage(options)) {
        List<Object> parts = new ArrayList<>();
        // The lookbehind split keeps the trailing space on each word, so "7 at 3" becomes "7 ",
        // "at ", "3" and the measured widths already include the gaps.
        if (o instanceof String)
          parts.addAll(List.of(((String) o).split("(?<= )")));
        else if (o instanceof BoardItem[])
          for (BoardItem item : (BoardItem[]) o)
            if (item != null)
              parts.add(item);
        for (Object p : parts) {
          double w = p instanceof String ? fm.stringWidth((String) p) : stoneSize * 1.05;
          // Greedy wrap: a piece that would pass the width starts a new line, but not when x is 0,
          // so a piece wider than the whole area sits alone on its line.
          if (x > 0 && x + w > width) {
            x = 0;
            line++;
          }
          pieces.add(p);
          places.add(new double[] { x, line });
          x += w;
        }
      }
    }
    // The height is 0 with no pieces, so textHeight adds nothing for an empty exception list; two
    // lines of 19.8 give 39.6.
    setHeight(mc, pieces.isEmpty() ? 0 : (line + 1) * lineHeight);
  }

  @Override
  protected void drawContent(MediaContext mc, BoardExtra ext) {
    Graphics2D g = (Graphics2D) mc.getGraphics2D().create();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    Color back = typography.getBackground();
    if (back != null) {
      g.setColor(back);
      g.fill(getArea());
    }
    g.setFont(typography.getFont());
    FontMetrics fm = g.getFontMetrics();
    for (int ct = 0; ct < pieces.size(); ct++) {
      Object p = pieces.get(ct);
      // py is the vertical centre of the piece's line.
      double px = getX() + places.get(ct)[0], py = getY() + places.get(ct)[1] * lineHeight + lineHeight / 2;
      // Strings are drawn with their baseline set so the glyphs are centred on py. Items go
      // through paintItem with grid stoneSize / 0.94: paintItem draws stones at 0.94 of grid, so
      // each stone is exactly stoneSize, centred half a stone right of its x.
      if (p instanceof String) {
        g.setColor(typography.getForeground());
        g.setFont(typography.getFont());
        g.drawString((String) p, (float) px, (float) (py + (fm.getAscent() - fm.getDescent()) / 2.0));
      }
      else
        GridArea.paintItem(g, (BoardItem) p, px + stoneSize / 2, py, stoneSize / 0.94,
          diagram.getNumberOffset(), typography.getFont(), bw, back != null ? back : Color.WHITE);
    }
    g.dispose();
  }
}
