package alromex.gui;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardLabel;

/**
 * Edit modes of the board: a click selects the point (shift or ctrl extend the selection) and runs
 * the add action of the mode on it, a double click in label mode edits the label text, and a press
 * on a selected object of the mode starts moving the selection.
 */
class BoardEditMode extends EditMode
{
	/** Add action that the mode runs on a click, see EditingActions. */
	private final String addAction;

	BoardEditMode( ScreenBoard b, GameView view, String addAction)
	{
		super( b, view);
		this.addAction = addAction;
	}

	/**
	 * The edit mode for the view's board edit mode; browsing only in normal mode.
	 */
	static EditMode create( ScreenBoard b, GameView view)
	{
		switch( view.getBoardEditMode() & GameView.EDITMODE_MASK)
		{
		case GameView.EDITMODE_MOVE:
			return new BoardEditMode( b, view, "ADD_MOVE");
		case GameView.EDITMODE_SETUP:
			return new BoardEditMode( b, view, "ADD_SETUP");
		case GameView.EDITMODE_MARK:
			return new BoardEditMode( b, view, "ADD_MARK");
		case GameView.EDITMODE_TERRITORY:
			return new BoardEditMode( b, view, "ADD_TERRITORY");
		default:
			return new ScreenBoard.BrowseMode( b, view);
		}
	}

	/**
	 * Moving when the pressed point holds a selected object of this mode, adding otherwise.
	 */
	@Override
	public void mousePressed( MouseEvent evt, int x, int y, int lowX, int lowY,
		int state, boolean shiftDown, boolean ctrlDown)
	{
		boolean onSelected = false;
		if( !shiftDown && !ctrlDown)
			for( BoardObject o : gameView.getSelection().getObjects( gameView.getBoardEditFilter(), false))
				onSelected |= o.getPosition() == BoardPosition.getPosition( lowX, lowY);
		setMouseMode( onSelected ? ScreenBoard.MOUSE_MOVE : ScreenBoard.MOUSE_ADD);
	}

	/**
	 * Adds nothing while shift or ctrl extend the selection.
	 */
	@Override
	public String getAddActionName( boolean shiftDown, boolean ctrlDown)
	{
		return shiftDown || ctrlDown ? null : addAction;
	}

	@Override
	protected void mouseAddSelect( MouseEvent evt, int lowX, int lowY, boolean singleSelection)
	{
		gameView.userSelected( getDiagram(), !evt.isShiftDown() && !evt.isControlDown(),
			BoardArea.getArea( lowX, lowY), singleSelection);
	}

	/**
	 * A press on a selected object without a drag is a plain click.
	 */
	@Override
	protected void mouseMoveEdit( MouseEvent evt, int startX, int startY)
	{
		mouseAdd( evt, startX, startY, false);
	}

	/**
	 * In label mode, asks for the text of the current node's label on the point (the one the
	 * first click placed) and writes it; a label removed by the first click is put back with the
	 * text.
	 */
	@Override
	protected void performEdit( boolean shiftDown, int clickCount, int lowX, int lowY)
	{
		if( gameView.getBoardEditMode() != GameView.EDITSUB_MARK_LABEL)
			return;
		Node node = gameView.getCurrentNode();
		BoardLabel lbl = getDiagram().getBoard()[ lowX][ lowY].getLabel();
		if( lbl != null && lbl.getNode() != node)
			lbl = null;
		String txt = JOptionPane.showInputDialog( board, Utilities.getString( "EDIT_LABEL_TEXT"),
			lbl != null ? lbl.getLabel() : gameView.getEditLabelNext());
		if( txt == null || txt.isEmpty())
			return;
		GameEditor editor = gameView.getGameEditor();
		try
		{
			if( lbl == null)
				editor.editAddBoardObject( node, List.of( new BoardLabel( BoardPosition.getPosition( lowX, lowY), txt)));
			else
			{
				editor.editPropertyEditStart( node);
				lbl.setLabel( txt);
				editor.editPropertyChange( node, lbl.getFamilyValue());
			}
		}
		finally
		{
			editor.commit();
		}
	}
}
