package alromex.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.selection.UserSelection;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;

/**
 * Editing mode handler. EditMode represents the action performed by the
 * mouse clicks on the board.
 * Each editing mode implements a concrete class that extends the abstract
 * parent class EditMode.
 */
public abstract class EditMode
{
	/**
	 * Replaceable through setGameView, while the board stays fixed for the life of the mode.
	 */
	protected GameView gameView;
	protected final ScreenBoard board;

	/**
	 * Executed if users presses mouse on the board.
	 * @param shiftDown True if shift key is pressed
	 * @param ctrlDown If ctrl is pressed
	 */
	public abstract void mousePressed( MouseEvent evt, int x, int y,
		int lowX, int lowY,
		int state, boolean shiftDown, boolean ctrlDown);

	/**
	 * Returns name of adding action. It is displayed as popup menu for user
	 * to click.
	 * @param shiftDown True if shift key is held down
	 * @param ctrlDown True if ctrl key is held down.
	 */
	public abstract String getAddActionName( boolean shiftDown, boolean ctrlDown);

	/**
	 * Double click on board.
	 * Optionally edit selected object.
	 * @param shiftDown True if shift key is held down
	 * @param clickCount Number of clicks
	 */
	protected abstract void performEdit( boolean shiftDown, 
		int clickCount, int lowX, int lowY);

	/**
	 * Select objects with Shift or Ctrl key.
	 * Clears selection unless at least one of Shif or Ctrl is hold down.
	 * Allows user to select multiple objects to move or delete.
	 * @param evt Event information
	 * @param lowX X coordinate of mouse
	 * @param lowY Y coordinate of mouse
	 * @param singleSelection Only single selection allowed
	 */
	protected abstract void mouseAddSelect(MouseEvent evt, int lowX, int lowY, 
		boolean singleSelection);

	/**
	 * Moves mouse over moves some objects. In move case always one object is moved.
	 * Moving starts automatically as user presses mouse button.
	 * @param evt Event information
	 * @param startX Start X coordinate of moving
	 * @param startY Start Y coordinate of moving
	 */
	protected abstract void mouseMoveEdit( MouseEvent evt, int startX, 
		int startY);

	/**
	 * Creates new instance of EditMode from parameters.
	 * @param b Board
	 * @param view Game and diagram
	 */
	public EditMode( ScreenBoard b, GameView view)
	{
		board = b;
		// Overridable call from the constructor. An override runs before the subclass's own field
		// initializers.
		setGameView( view);
	}
	
	/**
	 * Returns mouse mode.
	 * @return Mouse mode
	 */
	public int getMouseMode()
	{
		return board.getMouseMode();
	}

	/**
	 * Sets new mouse mode.
	 * @param mMode New mode
	 */
	public void setMouseMode( int mMode)
	{
		board.setMouseMode( mMode);
	}

	/**
	 * Get current selected diagram.
	 * @return Diagram
	 */
	public Diagram	getDiagram()
	{
		// Requires a game view to be set; with none this throws NullPointerException.
		return gameView.getCurrentDiagram();
	}

	/**
	 * Returns current game and diagram.
	 * @return Game and diagram
	 */
	public GameView getGameView()
	{
		return gameView;
	}

	public void setGameView( GameView gameView)
	{
		this.gameView = gameView;
	}

	/**
	 * Returns used screen board.
	 * @return Board
	 */
	public ScreenBoard getBoard()
	{
		return board;
	}

	/**
	 * Get object in position (x,y).
	 * @param x X cooridnate in board coordinates
	 * @param y Y coordinate in board coordinates
	 * @return Object under given coordinate
	 */
	protected BoardItem getItem( int x, int y)
	{
		return board.getItem( x, y);
	}
	
	/**
	 * Adds new object or edits property of object at given location.
	 * @param evt Event
	 * @param	lowX X location of single click to add an object
	 * @param	lowY Y location of single click to add an object
	 * @param singleSelection Only one item may be selected
	 */
	void mouseAdd( MouseEvent evt, int lowX, int lowY, boolean singleSelection)
	{
		// A single click runs the selection first, then the add action. A double click edits.
		// Higher click counts do nothing.
		if( evt.getClickCount() == 1)
		{
			mouseAddSelect( evt, lowX, lowY, singleSelection);
			// Add new object automatically where user clicks mouse
			performAdd( evt.isShiftDown(), evt.isControlDown());
		}
		else if( evt.getClickCount() == 2)
			performEdit( evt.isShiftDown(), evt.getClickCount(), lowX, lowY);
	}


	/**
	 * Handle scroll wheel event.
	 * <ul><li>Shift key and wheel move one node per wheel step.
	 * <li>If Shift not pressed, go back or forward by the scroll amount.</ul>
	 * @param evt Event information
	 */
	void mouseWheelMoved( MouseWheelEvent evt)
	{
		int scrollType = evt.getScrollType();
		int inc = evt.getWheelRotation();
		// With Shift held, inc stays the raw wheel rotation, one node per notch. Without Shift,
		// unit scrolling uses the platform scroll amount, e.g. 1 notch × 3 units = 3 nodes.
		if( scrollType == MouseWheelEvent.WHEEL_UNIT_SCROLL)
		{
			if( (evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == 0)
				inc = evt.getUnitsToScroll();
		}
		else if( scrollType == MouseWheelEvent.WHEEL_BLOCK_SCROLL)
		{
			if( (evt.getModifiersEx() & MouseEvent.SHIFT_DOWN_MASK) == 0)
				inc *= 3;
		}
		Location loc = null;
		// Positive steps go forward and negative steps go back. Zero, or a null location from the
		// move, leaves the current location unchanged.
		if( inc > 0)
			loc = gameView.gotoNextCurrentNode( inc, true);
		else if( inc < 0)
			loc = gameView.gotoBackCurrentNode( -inc, true);
		if( loc != null)
			gameView.setCurrentLocation( loc);
	}
	
	/**
	 * Moves previously selected objects on board and virtual game.
	 * @param evt Move event
	 * @param lowX X coordinate of last click
	 * @param lowY Y coordinate of last click
	 * @param diffX X difference of move
	 * @param diffY Y difference of move
	 */
	void mouseMoveSelection( MouseEvent evt, int lowX, int lowY, int diffX, int diffY)
	{
		// No displacement means a press without a drag. It is handled as a move edit at the
		// pressed point.
		if( diffX == 0 && diffY == 0)
			mouseMoveEdit( evt, lowX, lowY);
		else
		{
			Game g = gameView.getGame();

			BoardTransform trans = new BoardTransform( diffX, diffY);

			// The board selection is moved first, then the matching game objects under the board
			// edit filter.
			UserSelection sel = board.getSelection();
			sel.moveSelection( trans, g);

			ArrayList<BoardObject> s = gameView.getSelection().getObjects(
					gameView.getBoardEditFilter(), true);
			
			GameEditor editor = g.getGameEditor( gameView.getCurrentLocation());
			try
			{
				editor.editMoveBoardObject( s, trans);
			}
			finally
			{
				// Committed in finally, so the editor is closed even if the move throws.
				editor.commit();
			}
		}
	}

	/**
	 * Adds new object to board.
	 */
	public void performAdd( boolean shiftDown, boolean ctrlDown)
	{
		String actionName = getAddActionName( shiftDown, ctrlDown);
		// A null name means this modifier combination adds nothing.
		if( actionName != null)
			gameView.getActions().getAction( actionName).actionPerformed( null);
	}


}
