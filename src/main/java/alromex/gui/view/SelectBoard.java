/*
 * Board for choosing positions into a UserSelection with the mouse. Press, drag and release update
 * dragType, which getDragType reports to the base class. On release, the low and high coordinates
 * are merged into the selection, as one point in single mode or as a rectangle otherwise. The
 * diagram is set from outside.
 */
package alromex.gui.view;

import java.awt.event.MouseEvent;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.view.Diagram;

public class SelectBoard extends Board {
  public static final int SELECT_SINGLE = 0;
  public static final int SELECT_AREA = 1;
  public static final int SELECT_MULTI = 2;
  
  /**
   * SELECT_SINGLE means a release does nothing, SELECT_AREA follows a press on the board, and
   * SELECT_MULTI follows a drag past the threshold.
   */
  private int dragType = SELECT_SINGLE;

  private int selectionMode = SELECT_MULTI;
  private Diagram diagram;

  public SelectBoard() {
    initComponents();
  }

  private void initComponents() {

    setLayout(null);
  }

  @Override
  protected int getDragType() {
    return dragType;
  }

  @Override
  protected void mousePressed(MouseEvent evt, int outside) {
    dragType = SELECT_SINGLE; // A press on the ghost board selects nothing
    if (outside > 0) // Do not register click-down in ghost board
      return;

    dragType = SELECT_AREA; // Default: drag select

    // In multi mode, holding Shift keeps the current selection so the new area is added to it; in
    // all other cases the selection is cleared first.
    if (selectionMode != SELECT_MULTI || !evt.isShiftDown()) {
      UserSelection sel = getSelection();
      sel.clearSelection(null);
      sel.fireUserSelectionModified();
    }
  }

  @Override
  protected void mouseDragged(MouseEvent evt, int outside) {
    // Drags are ignored in single mode, and after a press outside the board.
    if (selectionMode == SELECT_SINGLE || dragType == SELECT_SINGLE)
      return;

    if (dragTresholdExceeded())
      dragType = SELECT_MULTI;
  }

  @Override
  protected void mouseReleased(MouseEvent evt, int outside) {
    // Covers a press in the ghost board, which set SELECT_SINGLE.
    if (dragType == SELECT_SINGLE)
      return;

    UserSelection sel = getSelection();
    if (selectionMode == SELECT_SINGLE) {
      // The single-point merge uses only the high coordinate and passes true; the area merge
      // passes false.
      sel.merge(BoardArea.getArea(highX, highY), true);
    }
    else {
      sel.merge(BoardArea.getArea(lowX, lowY, highX, highY), false);
    }

    sel.fireUserSelectionModified();
  }

  @Override
  protected Diagram getNewDiagram() {
    return diagram;
  }

  public int getSelectionMode() {
    return selectionMode;
  }

  /**
   * The value is not checked; it should be one of the SELECT_ constants.
   */
  public void setSelectionMode(int selectionMode) {
    this.selectionMode = selectionMode;
  }

  public void setDiagram(Diagram d) {
    // Stored and drawn at once, because getNewDiagram returns this field.
    diagram = d;
    updateBoard();
  }

  public Diagram getDiagram() {
    return diagram;
  }

  @Override
  public UserSelection getSelection() {
    return super.getSelection();
  }

  @Override
  public void setSelection(UserSelection s) {
    super.setSelection(s);
  }
}
