/*
 * Drives a GameView through a ScreenBoard, the named editing actions and the detail panels, and
 * checks the board and game tree that each change leaves. Each test starts from a fresh view and
 * board, painted once off-screen. From there, click turns a board point into a pixel by scanning
 * the board metrics and sends a press and release. mode sets an edit mode and clicks once, and act
 * runs a named action with a null event. Results are read back as stones, marks, nodes, action
 * states and written SGF text.
 */
package alromex.gui;

import static org.junit.jupiter.api.Assertions.*;

import alromex.gui.editField.EditSGFField;
import alromex.gui.editor.GameInfoPanel;
import alromex.gui.editor.GenericInfoPanel;
import alromex.gui.editor.PropertyEditPanel;
import alromex.gui.editor.TextEdit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.property.FamilyFigure;

/**
 * Editing through the board's edit modes and the editing actions, as the editor joins them.
 */
class EditingTest
{
	private GameView view;
	private ScreenBoard board;

	@BeforeEach
	void setUp()
	{
		view = new GameView();
		board = new ScreenBoard();
		board.setGameView( view);
		board.setSize( 400, 400);
		// Painting on an off-screen image gives the board its layout, which click needs before it
		// can search the metrics.
		board.paint( new BufferedImage( 400, 400, BufferedImage.TYPE_INT_RGB).createGraphics());
	}

	/**
	 * Scans the 400 by 400 area in steps of 2 pixels, column by column, and takes the first pixel
	 * that maps to point (x, y). If none maps, p stays null and the dispatch throws a
	 * NullPointerException. mods and count go into both the press and the release.
	 */
	private void click( int x, int y, int mods, int count)
	{
		Point p = null;
		for( int px = 0; p == null && px < 400; px += 2)
			for( int py = 0; p == null && py < 400; py += 2)
				if( board.getMetrics().findPosition( px, py) == BoardPosition.getPosition( x, y))
					p = new Point( px, py);
		for( int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED})
			board.dispatchEvent( new MouseEvent( board, id, 0, mods, p.x, p.y, count, false, MouseEvent.BUTTON1));
	}

	private void mode( int mode, int x, int y)
	{
		// The mode stays set after this click, so later calls to click without mode keep using it.
		view.setBoardEditMode( mode);
		click( x, y, 0, 1);
	}

	private void act( String name)
	{
		// Actions are looked up by name in the view's action set and run with a null event, so the
		// tested actions must not need the event.
		view.getActions().getAction( name).actionPerformed( null);
	}

	private BoardItem item( int x, int y)
	{
		return view.getCurrentDiagram().getBoardItem( BoardPosition.getPosition( x, y));
	}

	@Test
	void editModes()
	{
		// Black plays first and the colours alternate. Black plays (2,3), (3,2), (3,4) and (4,3)
		// around white's (3,3), while white's other moves go to (0,0) and (1,0). The seventh move,
		// black at (4,3), takes the last liberty and removes the white stone.
		mode( GameView.EDITMODE_MOVE, 2, 3);
		mode( GameView.EDITMODE_MOVE, 3, 3);
		mode( GameView.EDITMODE_MOVE, 3, 2);
		mode( GameView.EDITMODE_MOVE, 0, 0);
		mode( GameView.EDITMODE_MOVE, 3, 4);
		mode( GameView.EDITMODE_MOVE, 1, 0);
		mode( GameView.EDITMODE_MOVE, 4, 3);
		assertEquals( 0, item( 3, 3).getStoneColor(), "captured");
		// Colour 2 is white and 1 is black, as the later asserts read them. Labels take successive
		// letters, so after A and B the next one offered is C.
		mode( GameView.EDITSUB_SETUP_SETWHITE, 10, 10);
		mode( GameView.EDITSUB_MARK_LABEL, 11, 11);
		mode( GameView.EDITSUB_MARK_LABEL, 12, 12);
		mode( GameView.EDITSUB_MARK_CIRCLE, 13, 13);
		mode( GameView.EDITSUB_TERRITORY_BLACK, 14, 14);
		assertEquals( 2, item( 10, 10).getStoneColor());
		assertEquals( "B", item( 12, 12).getLabelString());
		assertEquals( "C", view.getEditLabelNext());
		assertSame( view.getEditCursor( true), board.getCursor());
		assertEquals( 2, item( 13, 13).getSymbolNro());
		assertEquals( 1, item( 14, 14).getTerritory().getColor());
		mode( GameView.EDITSUB_MARK_CIRCLE, 13, 13);
		assertNull( item( 13, 13).getSymbol(), "second click removes");
		// shift extends the selection, a drag of a selected object moves it
		view.setBoardEditMode( GameView.EDITSUB_MARK_LABEL);
		click( 11, 11, InputEvent.SHIFT_DOWN_MASK, 1);
		click( 12, 12, InputEvent.SHIFT_DOWN_MASK, 1);
		assertEquals( 2, view.getSelection().getObjects().size());
		// Moving the selection by (0, 5) from point (11, 11) shifts both selected labels five
		// rows: (11,11) goes to (11,16) and (12,12) goes to (12,17).
		board.getEditMode().mouseMoveSelection( null, 11, 11, 0, 5);
		assertEquals( "A", item( 11, 16).getLabelString());
		assertEquals( "B", item( 12, 17).getLabelString());
		// a move on an occupied point is played with its warning and exception
		mode( GameView.EDITMODE_MOVE, 3, 2);
		// WARN_MOVEPOS is one bit of the warning type, so it is masked out before the comparison.
		// Point (3,2) has held a black stone since the third move.
		assertNotEquals( 0, view.getCurrentNode().getValueMove().getWarningType() & FamilyValue.WARN_MOVEPOS);
		assertFalse( view.getCurrentDiagram().getExceptions().isEmpty());
		assertTrue( view.getGame().isModified());
	}

	@Test
	void wheelBlockScrollGoesBack()
	{
		// Plays five moves at (0..4, 9). The loop's update part runs after each move, so when ct
		// becomes 2 it records the node of the second move, at (1, 9).
		Node second = null;
		for( int ct = 0; ct < 5; ct++, second = ct == 2 ? view.getCurrentNode() : second)
			mode( GameView.EDITMODE_MOVE, ct, 9);
		// One upward block-scroll notch (rotation -1) is expected to go from the fifth move back
		// to the second, three nodes.
		board.dispatchEvent( new MouseWheelEvent( board, MouseEvent.MOUSE_WHEEL, 0, 0, 200, 200, 0, false,
			MouseWheelEvent.WHEEL_BLOCK_SCROLL, 1, -1));
		assertEquals( second, view.getCurrentNode());
	}

	@Test
	void undoRedo()
	{
		// UNDO returns to the root and unlinks the move. REDO links the very same node object
		// back, and nothing is then left to redo.
		mode( GameView.EDITMODE_MOVE, 3, 3);
		Node n = view.getCurrentNode();
		act( "UNDO");
		assertEquals( view.getGame().getRootNode(), view.getCurrentNode());
		assertNull( view.getGame().getRootNode().getNext());
		act( "REDO");
		assertEquals( n, view.getGame().getRootNode().getNext());
		assertTrue( view.getActions().getAction( "UNDO").canDo());
		assertFalse( view.getActions().getAction( "REDO").canDo());
		// a property change is redone where it was made
		mode( GameView.EDITSUB_MARK_X, 5, 5);
		act( "UNDO");
		act( "REDO");
		assertEquals( n, view.getCurrentNode());
		assertNotNull( n.getValueMark());
	}

	@Test
	void colorToPlayAfterSetupStones() throws Exception
	{
		view.setGame( new SGFFile( "(;SZ[19]HA[2]AB[pd][dp])").getGame( 0));
		assertEquals( 2, view.getNextMoveColor(), "white plays first in a handicap game");
		// The loop expects white, black, white in turn after the setup stones, read from each new
		// node's move colour.
		for( int color : new int[] { 2, 1, 2})
		{
			mode( GameView.EDITMODE_MOVE, color + 2, 9);
			assertEquals( color, view.getCurrentNode().getBoardMove().getColor());
		}
	}

	@Test
	void treeActions()
	{
		Node root = view.getGame().getRootNode();
		assertFalse( view.getActions().getAction( "DELETE_NODE").canDo(), "root node stays");
		mode( GameView.EDITMODE_MOVE, 3, 3);
		Node a = view.getCurrentNode();
		mode( GameView.EDITMODE_MOVE, 15, 15);
		Node b = view.getCurrentNode();
		// With auto-variation mode set at the root, the new move c is expected as the first child
		// of the root's variation 0, apart from the line holding a.
		view.setCurrentLocation( root);
		act( "SET_AUTOVAR_MODE");
		mode( GameView.EDITMODE_MOVE, 4, 4);
		Node c = view.getCurrentNode();
		assertEquals( c, root.getVariationAt( 0).getChildAt( 0));
		// MOVE_VAR_MAIN swaps lines: c becomes the root's next node and a's line takes variation
		// 0.
		act( "MOVE_VAR_MAIN");
		assertEquals( c, root.getNext());
		assertEquals( a, root.getVariationAt( 0).getChildAt( 0));
		view.setCurrentLocation( root);
		// A third line from the root, at (6,6), is moved up to index 0 and then back down, after
		// which a's line is first again.
		mode( GameView.EDITMODE_MOVE, 6, 6);
		act( "MOVE_VAR_UP");
		assertEquals( 0, root.getIndex( view.getCurrentNode().getParentVariation()));
		act( "MOVE_VAR_DOWN");
		assertEquals( a, root.getVariationAt( 0).getChildAt( 0));
		view.setCurrentLocation( c);
		// A move under c gives c a line of its own. MOVE_TO_VAR is expected to leave c with one
		// child, and DELETE_VAR then removes it.
		mode( GameView.EDITMODE_MOVE, 5, 5);
		act( "MOVE_TO_VAR");
		assertEquals( 1, c.getChildCount());
		act( "DELETE_VAR");
		assertEquals( 0, c.getChildCount());
		view.setCurrentLocation( a);
		// Deleting node a keeps its follower b, which moves up to start that variation.
		act( "DELETE_NODE");
		assertEquals( b, root.getVariationAt( 0).getChildAt( 0));
	}

	@Test
	void functionBarActions()
	{
		mode( GameView.EDITMODE_MOVE, 3, 3);
		Node n = view.getCurrentNode();
		// A print break before n marks it as a figure start, written as FG in the game's SGF text.
		act( "ADD_PRINT_BREAK_BEFORE");
		assertTrue( n.getValueFigure().isStartFigure());
		assertTrue( view.getGame().getSGF().contains( "FG"));
		mode( GameView.EDITSUB_MARK_X, 5, 5);
		// The X mark was placed on n, the current node, so deleting markup clears n's mark.
		act( "DELETE_MARKUP");
		assertNull( n.getValueMark());
		act( "ADD_VARIATION_AFTER");
		mode( GameView.EDITMODE_MOVE, 6, 6);
		assertEquals( n, view.getCurrentNode().getPrevious());
		view.setCurrentLocation( n);
		// Deleting the move at n removes it and what follows, leaving the root with no next node.
		act( "DELETE_MOVE");
		assertNull( view.getGame().getRootNode().getNext());
	}

	/**
	 * Depth-first search that returns the first component of the kind that passes test, or null
	 * when none does. A component of the kind that fails the test is still searched inside. The
	 * unchecked casts only run after isInstance succeeds.
	 */
	@SuppressWarnings( "unchecked")
	private static <T extends Component> T find( Container c, Class<T> kind, Predicate<T> test)
	{
		for( Component k : c.getComponents())
		{
			T t = kind.isInstance( k) && test.test( (T) k) ? (T) k : k instanceof Container ? find( (Container) k, kind, test) : null;
			if( t != null)
				return t;
		}
		return null;
	}

	@Test
	void detailPanelsAndSave() throws Exception
	{
		GameInfoPanel info = new GameInfoPanel();
		info.setGameView( view);
		TextEdit comment = new TextEdit();
		comment.setGameView( view);
		GenericInfoPanel diagram = new GenericInfoPanel();
		diagram.setObjectSource( FamilyFigure.getFamilyFigure());
		diagram.setGameView( view);
		SGFFile file = new SGFFile();
		// The panels are attached before the view switches to a new empty file, so the test relies
		// on them following setGame.
		view.setGame( file.getGame( 0));
		// Typing into the player field and the comment area is each followed by STOP_EDIT, which
		// must commit the text to the game.
		find( info, EditSGFField.class, f -> "PB".equals( f.getSgfId())).getDocument().insertString( 0, "Lee", null);
		act( "STOP_EDIT");
		find( comment, JTextArea.class, t -> true).setText( "Nice");
		act( "STOP_EDIT");
		act( "ADD_PRINT_BREAK_BEFORE");
		// The diagram panel's delete button removes the figure just added, so the written file
		// must hold the typed text but no FG.
		diagram.getDeleteButton().doClick();
		assertTrue( file.isModified());
		File f = File.createTempFile( "editing", ".sgf");
		f.deleteOnExit();
		file.writeFile( f, true);
		String sgf = Files.readString( f.toPath());
		assertTrue( sgf.contains( "PB[Lee]") && sgf.contains( "C[Nice]") && !sgf.contains( "FG"), sgf);
	}

	@Test
	void escapeStopsEditingAndPanelsDetach()
	{
		GenericInfoPanel diagram = new GenericInfoPanel();
		diagram.setGameView( view);
		boolean[] stopped = { false};
		view.addStopEditListener( e -> stopped[0] = true);
		// processKeyBindings treats the Escape press as typed in the diagram panel's table, and it
		// is expected to notify the view's stop-edit listeners.
		SwingUtilities.processKeyBindings( new KeyEvent( find( diagram, JTable.class, t -> true), KeyEvent.KEY_PRESSED, 0, 0,
			KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		assertTrue( stopped[0]);
		PropertyEditPanel name = new PropertyEditPanel();
		name.setGameView( view);
		// Setting the view to null detaches the panel, and getGameView then reports null.
		name.setGameView( null);
		assertNull( name.getGameView());
	}
}
