package alromex.gui.setting.graphic;

import alromex.gui.view.PaintArea;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.Objects;

/**
 * Outlines of the paint areas on the graphic settings preview: all areas faintly, the selected
 * one strongly, and the area under the mouse in XOR mode so that it can be moved without a
 * repaint.
 */
public class BoardAreaSelection {
  private Rectangle2D rect;

  public void paintShadowAreas(Graphics2D g, Collection<PaintArea> areas) {
    g.setColor(new Color(160, 160, 160));
    g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 2, 2 }, 0));
    for (PaintArea a : areas)
      g.draw(a.getUserSelectionArea());
    g.setStroke(new BasicStroke());
  }

  public void paintSelection(Graphics2D g, PaintArea a) {
    g.setColor(Color.BLUE);
    g.setStroke(new BasicStroke(2));
    g.draw(a.getArea());
    g.setStroke(new BasicStroke());
  }

  /**
   * Draws r, or the rectangle under the mouse when r is null, in XOR mode: drawing it twice
   * removes it.
   */
  public void paintRect(Graphics2D g, Rectangle2D r) {
    if (r == null)
      r = rect;
    if (r == null)
      return;
    g.setXORMode(Color.WHITE);
    g.setColor(Color.RED);
    g.draw(r);
    g.setPaintMode();
  }

  /**
   * Moves the rectangle under the mouse to r (null for none) on g.
   */
  public void setSelectionRect(Graphics2D g, Rectangle2D r) {
    if (Objects.equals(r, rect))
      return;
    if (rect != null)
      paintRect(g, rect);
    rect = r;
    if (r != null)
      paintRect(g, r);
  }
}
