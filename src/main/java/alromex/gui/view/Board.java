package alromex.gui.view;

import alromex.export.MediaContext;
import alromex.export.ScreenMedia;
import alromex.gui.UserSettings;
import alromex.gui.Utilities;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JPanel;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.selection.UserSelectionEvent;
import net.alromex.sgf.selection.UserSelectionListener;
import net.alromex.sgf.view.BoardException;
import net.alromex.sgf.view.BoardExtra;
import net.alromex.sgf.view.Diagram;

/**
 * Component that paints the diagram getNewDiagram gives, through BoardMetrics on the screen
 * media, with the extra items of findExtraItems (selection, warnings, ...). Mouse presses, drags
 * and releases are mapped to board points (lowX/lowY where pressed, highX/highY where the mouse
 * is now) and passed to the subclass hooks; a point with a warning or analysis shows a tooltip.
 */
public abstract class Board extends JPanel implements UserSelectionListener {
  /** Pixels the mouse moves before a press becomes a drag. */
  private static final int DRAG_TRESHOLD = 4;
  private static final String[] WARNING_KEY = { "BOARD_WARN_ALTERNATION_TT", "BOARD_WARN_MOVEPOS_TT",
    "BOARD_WARN_MARKOVERLAPP_TT" };

  /** Board point where the mouse was pressed. */
  protected int lowX, lowY;
  /** Board point where the mouse is dragged or released. */
  protected int highX, highY;

  private final BoardMetrics metrics = new BoardMetrics();
  private final BoardExtra extra = new BoardExtra();
  private Diagram diagram;
  private UserSelection selection;
  private BoardPosition tooltipPosition;
  private Point pressPoint, mousePoint;

  public Board() {
    setToolTipText("");
    MouseAdapter ma = new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        int outside = mapPosition(e);
        if (outside < 0)
          return;
        lowX = highX;
        lowY = highY;
        pressPoint = mousePoint = e.getPoint();
        Board.this.mousePressed(e, outside);
        repaint();
      }

      @Override
      public void mouseDragged(MouseEvent e) {
        int outside = mapPosition(e);
        if (outside < 0 || pressPoint == null)
          return;
        mousePoint = e.getPoint();
        Board.this.mouseDragged(e, outside);
        repaint();
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        int outside = mapPosition(e);
        if (outside < 0 || pressPoint == null)
          return;
        mousePoint = e.getPoint();
        Board.this.mouseReleased(e, outside);
        pressPoint = null;
        repaint();
      }

      @Override
      public void mouseExited(MouseEvent e) {
        setTooltipPosition(null);
      }

      @Override
      public void mouseWheelMoved(MouseWheelEvent e) {
        Board.this.mouseWheelMoved(e);
      }
    };
    addMouseListener(ma);
    addMouseMotionListener(ma);
    addMouseWheelListener(ma);
  }

  /**
   * Sets highX/highY to the board point nearest the mouse; 0 on the board, 1 off it, -1 when no
   * board is shown.
   */
  private int mapPosition(MouseEvent e) {
    BoardPosition p = metrics.findNearestPosition(e.getX(), e.getY());
    if (diagram == null || p == null)
      return -1;
    highX = p.getX();
    highY = p.getY();
    return metrics.findPosition(e.getX(), e.getY()) == null ? 1 : 0;
  }

  /**
   * The diagram to show, null for none.
   */
  protected abstract Diagram getNewDiagram();

  /**
   * Paints the diagram again.
   */
  public void updateBoard() {
    repaint();
  }

  /**
   * Edit mode or next color changed; the editing board follows.
   */
  protected void updateEditMode() {
  }

  /**
   * Kind of the drag in progress, 0 for none; otherwise the rectangle from the pressed point is
   * shown.
   */
  protected int getDragType() {
    return 0;
  }

  /**
   * @param outside 0 on the board, 1 outside it (the nearest board point is used)
   */
  protected void mousePressed(MouseEvent evt, int outside) {
  }

  protected void mouseDragged(MouseEvent evt, int outside) {
  }

  protected void mouseReleased(MouseEvent evt, int outside) {
  }

  protected void mouseWheelMoved(MouseWheelEvent evt) {
  }

  protected boolean dragTresholdExceeded() {
    return pressPoint != null && pressPoint.distance(mousePoint) > DRAG_TRESHOLD;
  }

  public BoardMetrics getMetrics() {
    return metrics;
  }

  public UserSelection getSelection() {
    return selection;
  }

  public void setSelection(UserSelection s) {
    if (selection != null)
      selection.removeUserSelectionListener(this);
    selection = s;
    if (selection != null)
      selection.addUserSelectionListener(this);
    repaint();
  }

  @Override
  public void selectionModified(UserSelectionEvent evt) {
    repaint();
  }

  /**
   * Item of the shown diagram at (x, y), null without a diagram.
   */
  public BoardItem getItem(int x, int y) {
    return diagram != null ? diagram.getBoard()[x][y] : null;
  }

  public BoardPosition getTooltipPosition() {
    return tooltipPosition;
  }

  private void setTooltipPosition(BoardPosition pos) {
    if (pos != tooltipPosition) {
      tooltipPosition = pos;
      repaint();
    }
  }

  /**
   * Warning bits (FamilyValue.WARN_*) of the objects on pos and of the moves played there that
   * became exceptions.
   */
  private int getWarnings(BoardPosition pos) {
    BoardItem item = diagram.getBoardItem(pos);
    ArrayList<BoardObject> objs = new ArrayList<>(Arrays.asList(item.getStone(), item.getLabel(), item.getSymbol()));
    for (BoardException e : diagram.getExceptions())
      if (e.getTargets()[0].getPosition() == pos)
        objs.addAll(Arrays.asList(e.getTargets()));
    int warn = 0;
    for (BoardObject o : objs) {
      FamilyValue v = o != null ? o.getFamilyValue() : null;
      if (v != null)
        warn |= v.getWarningType();
    }
    return warn;
  }

  /**
   * Whether pos shows a tooltip: here, when an object on it has a warning.
   */
  protected boolean hasTooltip(BoardPosition pos) {
    return getWarnings(pos) != 0;
  }

  /**
   * Adds what is drawn over the diagram: the points and objects the user selected, the dragged
   * rectangle and the points with warnings.
   */
  protected void findExtraItems(Diagram d, BoardExtra extra) {
    if (selection != null && !selection.isAutomaticSelection()) {
      extra.setPoints(selection.getArea());
      List<BoardObject> objs = selection.getObjects();
      extra.setSelected(objs != null ? new HashSet<>(objs) : null);
    }
    if (pressPoint != null && getDragType() != 0)
      extra.setAreas(BoardArea.getArea(lowX, lowY, highX, highY));
    HashSet<BoardPosition> marks = new HashSet<>();
    for (BoardPosition p : BoardPosition.getIterable(d, false))
      if (getWarnings(p) != 0)
        marks.add(p);
    extra.setMarks(marks);
  }

  @Override
  public String getToolTipText(MouseEvent evt) {
    BoardPosition pos = diagram != null ? metrics.findPosition(evt.getX(), evt.getY()) : null;
    if (pos != null && !hasTooltip(pos))
      pos = null;
    setTooltipPosition(pos);
    if (pos == null)
      return null;
    StringBuilder txt = new StringBuilder();
    int warn = getWarnings(pos);
    for (int ct = 0; ct < WARNING_KEY.length; ct++)
      if ((warn & (1 << ct)) != 0)
        txt.append(txt.length() > 0 ? " " : "").append(Utilities.getString(WARNING_KEY[ct]));
    BoardItem item = diagram.getBoardItem(pos);
    MoveEvaluation me = item.getEvaluation() != null ? item.getEvaluation().getMoveEval() : null;
    if (me != null)
      txt.append(txt.length() > 0 ? " " : "").append(MessageFormat.format(
        Utilities.getString("BOARD_EVALUATION_TT"), me.getWinrate() * 100, me.getScoreLead(), me.getVisits()));
    return txt.toString();
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    diagram = getNewDiagram();
    if (diagram == null)
      return;
    MediaContext mc = ScreenMedia.getScreenMedia().createContext((Graphics2D) g);
    metrics.setOptions(UserSettings.getSettings().getBoardOptions());
    metrics.layout(mc, diagram, getWidth(), getHeight());
    extra.clear();
    findExtraItems(diagram, extra);
    metrics.paint(mc, extra);
  }
}
