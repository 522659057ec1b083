/*
 * Abstract rectangular region of a drawn page, such as the board, title, coordinates or comment,
 * named by one of the AREA_ string ids. It stores a position and size. Subclasses supply
 * drawContent, and draw calls it only when both width and height are positive. The MediaContext
 * given to setWidth and setHeight is unused here, and setMoveSize and updateTypography are empty
 * hooks for subclasses. The areas array lists every id except AREA_COORD.
 */
package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.gui.setting.Typography;

import java.awt.geom.Rectangle2D;

import net.alromex.sgf.view.BoardExtra;

/**
 * Paint area, normally represented by a rectangle.
 */
abstract public class PaintArea {
  final public static String AREA_BOARD = "AREA_BOARD";
  final public static String AREA_EXCEPTION = "AREA_EXCEPTION";
  final public static String AREA_TITLE = "AREA_TITLE";
  final public static String AREA_XCOORD = "AREA_XCOORD";
  final public static String AREA_YCOORD = "AREA_YCOORD";
  final public static String AREA_COORD = "AREA_COORD";
  final public static String AREA_DIAGRAM = "AREA_DIAGRAM";
  final public static String AREA_COMMENT = "AREA_COMMENT";
  final public static String AREA_PAGE = "AREA_PAGE";


  final public static String areas[] =
    { AREA_BOARD, AREA_TITLE, AREA_EXCEPTION, AREA_XCOORD, AREA_YCOORD, AREA_DIAGRAM, AREA_COMMENT, AREA_PAGE, };

  private double x;
  private double y;
  private double width;
  private double height;

  protected String id;

  public PaintArea(String areaId) {
    id = areaId;
  }

  public String getId() {
    return id;
  }

  public double getX() {
    return x;
  }

  public double getY() {
    return y;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  /**
   * Right and bottom edges are position plus size, e.g. x 10 and width 100 give 110.
   */
  public double getRight() {
    return x + width;
  }

  public double getBottom() {
    return y + height;
  }

  public void setX(double x) {
    this.x = x;
  }

  public void setY(double y) {
    this.y = y;
  }

  /**
   * Subclasses can override this to work out the size from the media; here it only stores the
   * value.
   */
  public void setWidth(MediaContext mc, double width) {
    this.width = width;
  }

  public void setHeight(MediaContext mc, double height) {
    this.height = height;
  }

  public void setMoveSize(MediaContext mc, double x, double y) {
  }

  /**
   * Update font size, background and other typographical properties.
   */
  public void updateTypography(Typography typography) {
  }

  abstract protected void drawContent(MediaContext mc, BoardExtra ext);

  /**
   * Package-private, so drawing goes through this size check. A zero or negative size skips
   * drawContent entirely.
   */
  void draw(MediaContext mc, BoardExtra ext) {
    if (getHeight() <= 0 || getWidth() <= 0)
      return;
    drawContent(mc, ext);
  }

  /**
   * Full area, inclusive frame used for selection.
   */
  public Rectangle2D getArea() {
    // A new rectangle each call, so callers may change it freely.
    return new Rectangle2D.Double(x, y, width, height);
  }
  
  /**
   * Area excluding selection but including background and possible background outlines. 
   */
  public Rectangle2D getUserSelectionArea() {
    // Inset by one unit on each side: area (10, 10, 100, 50) gives (11, 11, 98, 48). A width or
    // height under 2 gives a negative size.
    return new Rectangle2D.Double(getX() + 1, getY() + 1, getWidth() - 2, getHeight() - 2);
  }
}
