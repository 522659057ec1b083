package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.setting.Typography;

import java.awt.Font;
import java.awt.Graphics2D;

import net.alromex.sgf.view.BoardExtra;

/**
 * Coordinates along the top (AREA_XCOORD) or the left side (AREA_YCOORD) of the board: columns
 * A to T without I and rows counted from the bottom, or both counted from the upper left with
 * Japanese coordinates.
 */
class CoordinateArea extends PaintArea {
  private final GridArea board;
  private final boolean xAxis;
  private BoardOptions options;
  private Typography typography = new Typography();

  CoordinateArea(String areaId, GridArea board) {
    super(areaId);
    this.board = board;
    xAxis = AREA_XCOORD.equals(areaId);
  }

  void setOptions(BoardOptions opt) {
    options = opt;
  }

  @Override
  public void updateTypography(Typography typography) {
    this.typography = typography;
  }

  @Override
  protected void drawContent(MediaContext mc, BoardExtra ext) {
    Graphics2D g = TextPaintArea.textGraphics(mc, typography, this);
    g.setColor(typography.getForeground());
    Font f = typography.getFont().deriveFont((float) (board.getGrid() * 0.42));
    boolean jap = options.isJapaneseCoordinates();
    if (xAxis) {
      for (int x = board.getLowX(); x <= board.getHighX(); x++) {
        String s = jap ? String.valueOf(x + 1) : String.valueOf("ABCDEFGHJKLMNOPQRSTUVWXYZ".charAt(x % 25));
        GridArea.drawCentered(g, f, s, board.pointX(x), getY() + getHeight() / 2);
      }
    }
    else {
      int ys = board.getDiagram().getYSize();
      for (int y = board.getLowY(); y <= board.getHighY(); y++) {
        String s = String.valueOf(jap ? y + 1 : ys - y);
        GridArea.drawCentered(g, f, s, getX() + getWidth() / 2, board.pointY(y));
      }
    }
    g.dispose();
  }
}
