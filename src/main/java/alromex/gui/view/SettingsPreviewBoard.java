/*
 * Preview board that draws a sample page from an SGF file so the user can pick one of its layout
 * areas. Hovering outlines the area under the mouse, and clicking makes it the selected area.
 * Drawing is shifted by OFFSET pixels, so every mouse position is shifted back by the same amount
 * before hit testing. The diagram is built lazily and cached until a new preview file is set. A
 * selection change passes a vetoable "Selection" change before the fields change and a property
 * change is fired.
 */
package alromex.gui.view;

import alromex.gui.GameView;
import alromex.gui.setting.graphic.BoardAreaSelection;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyVetoException;

import javax.swing.GroupLayout;

import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.view.Diagram;

public class SettingsPreviewBoard extends Board {
  protected SGFFile preview;
  protected Diagram diag;
  private String selectedId;
  private PaintArea selectedArea;
  BoardAreaSelection areaSelection = new BoardAreaSelection();
  final static int OFFSET = 8;

/**
 * Creates new form SettingsPreviewBoard
 */
  public SettingsPreviewBoard() {
    initComponents();
    BoardMetrics met = getMetrics();
    met.setFitToArea(false);
    met.setPlainBoard(false);
  }

  private void initComponents() {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseEntered(MouseEvent evt) {
        formMouseEntered(evt);
      }
      @Override
      public void mouseExited(MouseEvent evt) {
        formMouseExited(evt);
      }
      @Override
      public void mousePressed(MouseEvent evt) {
        formMousePressed(evt);
      }
    });
    addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent evt) {
        formMouseMoved(evt);
      }
    });

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 400, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 300, Short.MAX_VALUE)
    );

  }

  private void formMousePressed(MouseEvent evt) {
    // Component coordinates are turned into board coordinates: a click at (58, 40) tests (50, 32).
    // A click on empty space or on the selected area does nothing.
    PaintArea pa = getMetrics().findHit(evt.getX() - OFFSET, evt.getY() - OFFSET);
    if (pa != null && pa != selectedArea)
      setSelectedAreaType(pa.getId());

  }

  private void formMouseMoved(MouseEvent evt) {
    updateMouse(evt, true);
  }

  private void formMouseEntered(MouseEvent evt) {
    updateMouse(evt, true);
  }

  private void formMouseExited(MouseEvent evt) {
    updateMouse(evt, false);
  }

  @Override
  protected Diagram getNewDiagram() {
    // Built once and cached. It expects the first game's root to have at least one child and uses
    // the last one for the print diagram. With no preview file it returns null and caches nothing.
    if (diag == null) {
      GameView gv = new GameView();
      if (preview == null)
        return null;
      Game g = preview.getGame(0);
      gv.setGame(g);
      diag = gv.getPrintDiagram(g.getRoot().getChildAt(g.getRoot().getChildCount()-1));
    }
    return diag;
  }

  /**
   * Set the preview file used to draw the preview page.
   */
  public void setPreviewFile(SGFFile f) {
    preview = f;
    diag = null; // generate a new diagram next time diagram is requested.
  }

  public PaintArea getSelectedArea() {
    return selectedArea;
  }

  public void setSelectedAreaType(String id) {
    PaintArea sa = getMetrics().findArea(id);
    // The area is compared, not the id, so an id that resolves to the current area fires no
    // events.
    if (sa == selectedArea)
      return;

    try {
      String oldId = selectedId;
      // A veto throws before any field is assigned, and the empty catch leaves the old selection
      // in place.
      fireVetoableChange("Selection", oldId, id);
      selectedArea = sa;
      selectedId = id;
      firePropertyChange("Selection", oldId, selectedId);

      repaint();
    }
    catch (PropertyVetoException e) {
    }
  }

  @Override
  public void paintComponent(Graphics g) {
    Graphics2D gg = (Graphics2D) g;
    // All later drawing, including the base board, is shifted by OFFSET. The white fill starts at
    // -OFFSET so it still covers the component from its top-left corner.
    gg.translate(OFFSET, OFFSET);

    gg.setColor(Color.white);
    gg.fillRect(-OFFSET, -OFFSET, getWidth(), getHeight());

    super.paintComponent(g);

    // Shadows for all areas come first, so the selection outline is drawn on top of them.
    areaSelection.paintShadowAreas(gg, getMetrics().getAreas().values());
    if (selectedArea != null)
      areaSelection.paintSelection(gg, selectedArea);

    areaSelection.paintRect(gg, null);
  }

  /**
   * Draws the hover rectangle at once through getGraphics, outside the normal paint cycle, with
   * the same OFFSET shift as paintComponent. Leaving the component, or pointing at no area, passes
   * null. The graphics context is disposed because getGraphics creates a new one on each call.
   */
  protected void updateMouse(MouseEvent e, boolean visible) {
    Rectangle2D newRect = null;
    if (visible) {
      PaintArea a = getMetrics().findHit(e.getX() - OFFSET, e.getY() - OFFSET);
      if (a != null)
        newRect = a.getArea();
    }

    Graphics2D g = (Graphics2D) getGraphics();
    g.translate(OFFSET, OFFSET);
    areaSelection.setSelectionRect(g, newRect);
    g.dispose();
  }
}
