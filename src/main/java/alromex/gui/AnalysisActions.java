package alromex.gui;

import alromex.gui.analysis.AnalysisState;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import net.alromex.analysis.Scoring;
import net.alromex.analysis.SearchAnalysis;
import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.property.ValueMark;

/**
 * The analysis actions of EditActions: the territory estimate of the current position
 * (SCORE_TERRITORY_AUTO) and the engine analysis of the current line (ANALYSE_POSITIONS_AUTO).
 */
final class AnalysisActions
{
	private static final Logger log = Logger.getLogger( AnalysisActions.class.getName());

	private final EditActions actions;
	/** Whether a territory estimate is running. */
	private boolean scoring;

	private AnalysisActions( EditActions actions)
	{
		this.actions = actions;
	}

	/**
	 * Creates the analysis actions of actions and passes each to add.
	 */
	static void addAll( EditActions actions, Consumer<ActionBase> add)
	{
		AnalysisActions aa = new AnalysisActions( actions);
		add.accept( aa.new Score());
		add.accept( aa.new Analyse());
	}

	private boolean hasNode()
	{
		GameView v = actions.getGameView();
		return v != null && v.getGame() != null && v.getCurrentNode() != null;
	}

	/**
	 * Estimates the territory of the current node's position off the event thread (KataGo when
	 * analysis is enabled, else the built-in search), then marks each colour's territory on the
	 * node as one edit, in place of its territory marks.
	 */
	private class Score extends ActionBase
	{
		Score()
		{
			super( "SCORE_TERRITORY_AUTO");
		}

		@Override
		public boolean canDo()
		{
			return hasNode() && !scoring;
		}

		@Override
		public void doIt( ActionEvent e)
		{
			GameView v = actions.getGameView();
			Node n = v.getCurrentNode();
			GroupBoard gb = new GroupBoard( v.getCurrentDiagramFor( n).getGameBoard());
			scoring = true;
			actions.updateStatus();
			new Thread( () -> {
				Scoring s = null;
				try
				{
					s = AnalysisState.score( gb);
				}
				catch( RuntimeException ex)
				{
					log.log( Level.WARNING, "Territory estimate failed", ex);
				}
				Scoring res = s;
				SwingUtilities.invokeLater( () -> {
					scoring = false;
					if( res != null && v.getGame() != null && n.getGame() == v.getGame())
						mark( v, n, res);
					actions.updateStatus();
				});
			}, "territory estimate").start();
		}

		private void mark( GameView v, Node n, Scoring s)
		{
			List<BoardTerritory> marks = new ArrayList<>();
			for( Map.Entry<BoardPosition, Integer> t : s.getTerritory().entrySet())
				marks.add( new BoardTerritory( t.getValue(), t.getKey()));
			if( marks.isEmpty() && n.getValueTerritory() == null)
				return;
			GameEditor ed = v.getGameEditor();
			ed.editDeleteProperty( n, FamilyTerritory.getFamilyTerritory());
			if( !marks.isEmpty())
				ed.editAddBoardObject( n, marks, true);
			ed.commit();
		}
	}

	/**
	 * Analyses with the engine the positions of the current line that lack an analysis, and
	 * stores each result on its node as it arrives.
	 */
	private class Analyse extends ActionBase
	{
		Analyse()
		{
			super( "ANALYSE_POSITIONS_AUTO");
		}

		@Override
		public boolean canDo()
		{
			return hasNode() && AnalysisState.useEngine();
		}

		@Override
		public void doIt( ActionEvent e)
		{
			GameView v = actions.getGameView();
			int iters = GuiSettings.getGuiSettings().getAnalysisIterations();
			for( Map.Entry<Node, GroupBoard> a : v.collectGameAnalysis( v.getCurrentPath(), iters).entrySet())
			{
				Node n = a.getKey();
				if( n.getValueMark() != null && n.getValueMark().getNodeEval() != null)
					continue;
				if( AnalysisState.evaluate( a.getValue(), n, iters, AnalysisState.PRIORITY_BACKGROUND, 0, null,
					sa -> store( n, a.getValue(), sa)) == null)
					return;
			}
		}

		private void store( Node n, GroupBoard gb, SearchAnalysis sa)
		{
			if( sa.getRoot() == null && sa.getMoves() == null)
				return;
			GameEditor ed = n.getGame().getBackgroundEditor();
			ValueMark mark = ed.editCreateMark( n);
			sa.mergeAnalysis( ed, gb, mark);
			ed.commit();
		}
	}
}
