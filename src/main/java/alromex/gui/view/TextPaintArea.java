package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.setting.Typography;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.view.BoardExtra;

/**
 * Area of text wrapped to its width (title, comment), or only its background (diagram, page).
 */
class TextPaintArea extends PaintArea {
  private static final Graphics2D MEASURE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
  private String text;
  private Typography typography = new Typography();
  private final List<String> lines = new ArrayList<>();

  TextPaintArea(String areaId) {
    super(areaId);
  }

  void setText(String text) {
    this.text = text;
  }

  Typography getTypography() {
    return typography;
  }

  @Override
  public void updateTypography(Typography typography) {
    this.typography = typography;
  }

  /**
   * Font metrics of the media, measured on an image before the painting has started.
   */
  static FontMetrics fontMetrics(MediaContext mc, Typography t) {
    Graphics2D g = mc != null && mc.getGraphics2D() != null ? mc.getGraphics2D() : MEASURE;
    return g.getFontMetrics(t.getFont());
  }

  /**
   * A copy of the media's graphics for text, with the area's background filled when the
   * typography has one.
   */
  static Graphics2D textGraphics(MediaContext mc, Typography t, PaintArea area) {
    Graphics2D g = (Graphics2D) mc.getGraphics2D().create();
    g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    if (t.getBackground() != null) {
      g.setColor(t.getBackground());
      g.fill(area.getArea());
    }
    return g;
  }

  /**
   * With a text, the lines are wrapped at words and the height follows from them.
   */
  @Override
  public void setWidth(MediaContext mc, double width) {
    super.setWidth(mc, width);
    if (text == null)
      return;
    lines.clear();
    FontMetrics fm = fontMetrics(mc, typography);
    for (String para : text.split("\n")) {
      StringBuilder line = new StringBuilder();
      for (String word : para.split("(?<= )")) {
        if (line.length() > 0 && fm.stringWidth(line + word.trim()) > width) {
          lines.add(line.toString());
          line.setLength(0);
        }
        line.append(word);
      }
      lines.add(line.toString());
    }
    setHeight(mc, lines.size() * fm.getHeight() + fm.getDescent());
  }

  @Override
  protected void drawContent(MediaContext mc, BoardExtra ext) {
    Graphics2D g = textGraphics(mc, typography, this);
    if (text != null) {
      g.setColor(typography.getForeground());
      g.setFont(typography.getFont());
      FontMetrics fm = g.getFontMetrics();
      for (int ct = 0; ct < lines.size(); ct++)
        g.drawString(lines.get(ct), (float) getX(), (float) (getY() + fm.getAscent() + ct * fm.getHeight()));
    }
    g.dispose();
  }
}
