package alromex.gui;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyMark;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.ValueMove;

/**
 * The editing actions of EditActions: undo and redo, the game tree popup, the function bar's
 * editing buttons and the add actions that the board edit modes run on the clicked point.
 */
final class EditingActions
{
	private final EditActions actions;

	private EditingActions( EditActions actions)
	{
		this.actions = actions;
	}

	/**
	 * Creates the editing actions of actions and passes each to add.
	 */
	static void addAll( EditActions actions, Consumer<ActionBase> add)
	{
		EditingActions ea = new EditingActions( actions);
		add.accept( ea.new History( "UNDO", true));
		add.accept( ea.new History( "REDO", false));
		add.accept( ea.new Edit( "DELETE_NODE", v -> v.getCurrentNode() != v.getGame().getRootNode(),
			( v, ed) -> ed.editDeleteNode( v.getCurrentNode())));
		add.accept( ea.new Edit( "DELETE_VAR", EditingActions::isBranch,
			( v, ed) -> ed.editDeleteLocation( variation( v))));
		add.accept( ea.new Edit( "MOVE_VAR_UP", v -> isBranch( v) && branchIndex( v) > 0,
			( v, ed) -> move( v, ed, branchIndex( v) - 1)));
		add.accept( ea.new Edit( "MOVE_VAR_DOWN",
			v -> isBranch( v) && branchIndex( v) + 1 < variation( v).getParent().getChildCount(),
			( v, ed) -> move( v, ed, branchIndex( v) + 2)));
		add.accept( ea.new Edit( "MOVE_VAR_MAIN", EditingActions::isBranch, ( v, ed) -> {
			Node n = v.getCurrentNode();
			ed.editMainVariation( variation( v).getParent(), branchIndex( v), branchIndex( v));
			return n;
		}));
		add.accept( ea.new Edit( "MOVE_VAR_GAME", v -> isBranch( v) && v.getGame().getSGFFile() != null,
			( v, ed) -> ed.editMoveToGame( v.getCurrentNode())));
		add.accept( ea.new Edit( "MOVE_TO_VAR", v -> v.getCurrentNode().getPrevious() != null,
			EditingActions::moveToVariation));
		add.accept( ea.new Edit( "ADD_PRINT_BREAK_BEFORE", v -> true, ( v, ed) -> {
			Node n = v.getCurrentNode();
			if( n.getValueFigure() != null)
				ed.editDeleteProperty( n, FamilyFigure.getFamilyFigure());
			else
				ed.editCreateFigure( n);
			return null;
		}));
		add.accept( ea.new Edit( "ADD_VARIATION_AFTER", v -> true,
			( v, ed) -> ed.editAddVariation( v.getCurrentNode(), null, true)));
		add.accept( ea.new Edit( "DELETE_MOVE", v -> v.getCurrentNode() != v.getGame().getRootNode(), ( v, ed) -> {
			Variation var = v.getCurrentNode().getParentVariation();
			return ed.editDeleteTree( var, var.getIndex( v.getCurrentNode()), var.getChildCount());
		}));
		add.accept( ea.new Edit( "DELETE_MARKUP",
			v -> v.getCurrentNode().getValueMark() != null || v.getCurrentNode().getValueTerritory() != null,
			( v, ed) -> {
				ed.editDeleteProperty( v.getCurrentNode(), FamilyMark.getFamilyMark());
				return ed.editDeleteProperty( v.getCurrentNode(), FamilyTerritory.getFamilyTerritory());
			}));
		add.accept( ea.new AddMove());
		add.accept( ea.new Edit( "ADD_SETUP", v -> point( v) != null, ( v, ed) -> {
			int color = v.getBoardEditMode() == GameView.EDITSUB_SETUP_SETWHITE ? 2 : 1;
			BoardItem item = v.getCurrentDiagram().getBoardItem( point( v));
			// a stone of the color from an earlier node is cleared (AE)
			toggle( v, ed, o -> o.getClass() == BoardSetup.class && ((BoardSetup) o).getColor() == color,
				new BoardSetup( item.getStoneColor() == color ? 0 : color, point( v)));
			return null;
		}));
		add.accept( ea.new Edit( "ADD_MARK", v -> point( v) != null, ( v, ed) -> {
			int symbol = v.getBoardEditMode() - GameView.EDITSUB_MARK_LABEL;
			if( symbol == 0 && toggle( v, ed, o -> o instanceof BoardLabel,
				new BoardLabel( point( v), v.getEditLabelNext())) && v.isEditLabelAutoinc())
				v.incrementEditLabel();
			else if( symbol > 0)
				toggle( v, ed, o -> o instanceof BoardMarkup && ((BoardMarkup) o).getSymbol() == symbol,
					new BoardMarkup( point( v), symbol));
			return null;
		}));
		add.accept( ea.new Edit( "ADD_TERRITORY", v -> point( v) != null, ( v, ed) -> {
			int color = v.getBoardEditMode() == GameView.EDITSUB_TERRITORY_BLACK ? 1 : 2;
			toggle( v, ed, o -> o instanceof BoardTerritory && ((BoardTerritory) o).getColor() == color,
				new BoardTerritory( color, point( v)));
			return null;
		}));
	}

	/**
	 * The variation of the current location.
	 */
	private static Variation variation( GameView v)
	{
		Location l = v.getCurrentLocation();
		return l instanceof Variation ? (Variation) l : v.getCurrentNode().getParentVariation();
	}

	/**
	 * Whether the current variation branches from a node, i.e. is not the game's main line.
	 */
	private static boolean isBranch( GameView v)
	{
		return variation( v).getParent() != null;
	}

	private static int branchIndex( GameView v)
	{
		return variation( v).getParent().getIndex( variation( v));
	}

	/**
	 * Moves the current variation before the variation now at index inx of its node.
	 */
	private static Location move( GameView v, GameEditor ed, int inx)
	{
		Node n = v.getCurrentNode(), p = variation( v).getParent();
		int i = branchIndex( v);
		ed.editMoveTree( p, i, i + 1, p, inx, true);
		return n;
	}

	/**
	 * The current node and the rest of its variation become a new last variation of the previous
	 * node.
	 */
	private static Location moveToVariation( GameView v, GameEditor ed)
	{
		Node n = v.getCurrentNode();
		Variation var = n.getParentVariation();
		int i = var.getIndex( n);
		Node empty = ed.editAddVariation( var.getChildAt( i - 1), null, true);
		ed.editMoveTree( var, i, var.getChildCount(), empty.getParentVariation(), 1, false);
		ed.editDeleteNode( empty);
		return n;
	}

	/**
	 * The single selected point, null when no single point is selected.
	 */
	private static BoardPosition point( GameView v)
	{
		BoardArea a = v.getSelection().getArea();
		return a != null && a.isSingle() ? BoardPosition.getPosition( a.getLowX(), a.getLowY()) : null;
	}

	/**
	 * Deletes the current node's objects of the kind on obj's point, or adds obj (replacing the
	 * objects of its family there) when there are none.
	 *
	 * @return whether obj was added
	 */
	private static boolean toggle( GameView v, GameEditor ed, Predicate<BoardObject> kind, BoardObject obj)
	{
		Node n = v.getCurrentNode();
		List<BoardObject> all = new ArrayList<>(), old = new ArrayList<>();
		n.getBoardObjects( v.getGame(), all, all);
		for( BoardObject o : all)
			if( o.getPosition() == obj.getPosition() && kind.test( o))
				old.add( o);
		if( old.isEmpty())
			ed.editAddBoardObject( n, List.of( obj), true);
		else
			ed.editDeleteBoardObject( old);
		return old.isEmpty();
	}

	/**
	 * Action that changes the game through one editor step and then shows the location it
	 * returns (the first of a range), when that is still in the game. Deleting the current node
	 * moves the view before the work returns, so the work reads the current node first.
	 */
	private class Edit extends ActionBase
	{
		private final Predicate<GameView> can;
		private final BiFunction<GameView, GameEditor, Object> work;

		Edit( String name, Predicate<GameView> can, BiFunction<GameView, GameEditor, Object> work)
		{
			super( name);
			this.can = can;
			this.work = work;
		}

		@Override
		public boolean canDo()
		{
			GameView v = actions.getGameView();
			return v != null && v.getGame() != null && v.getCurrentNode() != null && can.test( v);
		}

		@Override
		public void doIt( ActionEvent e)
		{
			GameView v = actions.getGameView();
			GameEditor editor = v.getGameEditor();
			Object res;
			try
			{
				res = work.apply( v, editor);
			}
			finally
			{
				editor.commit();
			}
			if( res instanceof Location[])
				res = ((Location[]) res)[ 0];
			if( res instanceof Location && ((Location) res).getGame() == v.getGame())
				v.setCurrentLocation( (Location) res);
		}
	}

	/**
	 * Plays a move of the color to play on the clicked point: goes to a continuation with that
	 * move, fills an empty last node, or adds a node; where the node has a continuation, the move
	 * starts a variation (SET_AUTOVAR_MODE) or goes into the line before it.
	 */
	private class AddMove extends Edit
	{
		AddMove()
		{
			super( "ADD_MOVE", v -> point( v) != null, ( v, ed) -> {
				Node n = v.getCurrentNode();
				Node next = (Node) n.getNext();
				ValueMove vm = new ValueMove( v.getNextMoveColor(), point( v));
				if( n != v.getGame().getRootNode() && n.getFamilyValues().isEmpty() && next == null
					&& n.getChildCount() == 0)
				{
					ed.editProperty( n, vm);
					return n;
				}
				if( next != null && !actions.isAutoVariation())
					return ed.editAddNodeBefore( next, new Node( vm));
				return ed.editAddMove( n, vm);
			});
		}

		@Override
		public void doIt( ActionEvent e)
		{
			GameView v = actions.getGameView();
			LinkedHashMap<Node, BoardMove> cont = new LinkedHashMap<>();
			v.getCurrentNode().addContinuationMoves( cont);
			for( Map.Entry<Node, BoardMove> c : cont.entrySet())
				if( c.getValue().getPosition() == point( v) && c.getValue().getColor() == v.getNextMoveColor())
				{
					v.setCurrentLocation( c.getKey());
					return;
				}
			super.doIt( e);
		}
	}

	/**
	 * UNDO or REDO; shows the location the step returns to.
	 */
	private class History extends ActionBase
	{
		private final boolean undo;

		History( String name, boolean undo)
		{
			super( name);
			this.undo = undo;
		}

		@Override
		public boolean canDo()
		{
			GameView v = actions.getGameView();
			return v != null && v.getGame() != null && (undo ? v.getGame().canUndo() : v.getGame().canRedo());
		}

		@Override
		public void doIt( ActionEvent e)
		{
			GameView v = actions.getGameView();
			v.setCurrentLocation( undo ? v.getGame().undo() : v.getGame().redo());
		}
	}
}
