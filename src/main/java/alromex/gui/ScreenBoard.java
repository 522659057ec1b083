package alromex.gui;

import alromex.gui.view.CurrentBoard;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import net.alromex.sgf.BoardArea;

/**
 * The board of the editing pane. Mouse presses go to the edit mode of the view's board edit mode,
 * which sets the mouse mode: a release then adds, moves the selected objects, or selects the
 * dragged rectangle. The wheel moves through the game.
 */
public class ScreenBoard extends CurrentBoard {
  public static final int MOUSE_NONE = 0;
  public static final int MOUSE_ADD = 1;
  public static final int MOUSE_MOVE = 2;
  public static final int MOUSE_SELECT = 3;

  private int mouseMode;
  private EditMode editMode;
  private int editModeType = -1;

  public int getMouseMode() {
    return mouseMode;
  }

  public void setMouseMode(int mouseMode) {
    this.mouseMode = mouseMode;
  }

  /**
   * Edit mode that handles the mouse; null without a game view.
   */
  public EditMode getEditMode() {
    return editMode;
  }

  /**
   * A new edit mode for the view and the cursor of its mode.
   */
  @Override
  protected void updateEditMode() {
    if (gameView == null) {
      editMode = null;
      return;
    }
    int type = gameView.getBoardEditMode() & GameView.EDITMODE_MASK;
    if (editMode == null || editMode.getGameView() != gameView || type != editModeType)
      editMode = BoardEditMode.create(this, gameView);
    editModeType = type;
    setCursor(gameView.getEditCursor(true));
  }

  @Override
  protected void gameViewChanged(GameView view) {
    updateEditMode();
  }

  @Override
  protected void mousePressed(MouseEvent evt, int outside) {
    if (outside > 0 || editMode == null)
      return;
    requestFocusInWindow();
    editMode.mousePressed(evt, lowX, lowY, lowX, lowY, mouseMode, evt.isShiftDown(), evt.isControlDown());
  }

  @Override
  protected int getDragType() {
    return mouseMode == MOUSE_SELECT ? 1 : 0;
  }

  @Override
  protected void mouseDragged(MouseEvent evt, int outside) {
    if (mouseMode == MOUSE_ADD && dragTresholdExceeded())
      mouseMode = MOUSE_SELECT;
  }

  @Override
  protected void mouseReleased(MouseEvent evt, int outside) {
    int m = mouseMode;
    mouseMode = MOUSE_NONE;
    if (editMode == null)
      return;
    boolean drag = dragTresholdExceeded();
    if (m == MOUSE_SELECT)
      gameView.userSelected(gameView.getCurrentDiagram(), !evt.isShiftDown() && !evt.isControlDown(),
        BoardArea.getArea(lowX, lowY, highX, highY), false);
    else if (m == MOUSE_MOVE)
      editMode.mouseMoveSelection(evt, lowX, lowY, drag ? highX - lowX : 0, drag ? highY - lowY : 0);
    else if (m == MOUSE_ADD)
      editMode.mouseAdd(evt, lowX, lowY, false);
  }

  @Override
  protected void mouseWheelMoved(MouseWheelEvent evt) {
    if (editMode != null)
      editMode.mouseWheelMoved(evt);
  }

  /**
   * Edit mode that only browses: clicks add nothing, the wheel navigates.
   */
  static class BrowseMode extends EditMode {
    BrowseMode(ScreenBoard b, GameView view) {
      super(b, view);
    }

    @Override
    public void mousePressed(MouseEvent evt, int x, int y, int lowX, int lowY, int state, boolean shiftDown,
        boolean ctrlDown) {
    }

    @Override
    public String getAddActionName(boolean shiftDown, boolean ctrlDown) {
      return null;
    }

    @Override
    protected void performEdit(boolean shiftDown, int clickCount, int lowX, int lowY) {
    }

    @Override
    protected void mouseAddSelect(MouseEvent evt, int lowX, int lowY, boolean singleSelection) {
    }

    @Override
    protected void mouseMoveEdit(MouseEvent evt, int startX, int startY) {
    }
  }
}
