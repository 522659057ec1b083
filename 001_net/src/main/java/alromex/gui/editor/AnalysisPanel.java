package alromex.gui.editor;

import alromex.gui.GameView;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.NodeEvaluation;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.view.GameCursorListener;

/**
 * Analysis of the current position (winrate and score for the player to move); hidden when the
 * node has none.
 */
public class AnalysisPanel extends JPanel implements GameChangeListener
{
	private final JLabel values = new JLabel();
	private GameView gameView;
	private Game game;

	private final GameCursorListener listener = new GameCursorListener()
	{
		@Override
		public void currentNodeChanged(Node oldNode, Node newNode)
		{
			updateData();
		}

		@Override
		public void gameChanged(Game g)
		{
			setGame(gameView.getGame());
			updateData();
		}
	};

	public AnalysisPanel()
	{
		setLayout(new BorderLayout());
		values.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(values, BorderLayout.CENTER);
		setVisible(false);
	}

	public void gameModified(GameChangeEvent evt)
	{
		updateData();
	}

	public void setGameView(GameView view)
	{
		if ( gameView != null )
		{
			gameView.removeChangeListener(listener);
		}
		gameView = view;
		if ( gameView != null )
		{
			gameView.addChangeListener(listener);
		}
		setGame(view != null ? view.getGame() : null);
		updateData();
	}

	private void setGame(Game g)
	{
		if ( game != null )
		{
			game.removeGameChangeListener(this);
		}
		game = g;
		if ( game != null )
		{
			game.addGameChangeListener(this);
		}
	}

	void updateData()
	{
		Node node = gameView != null ? gameView.getCurrentNode() : null;
		ValueMark mark = node != null ? node.getValueMark() : null;
		NodeEvaluation eval = mark != null ? mark.getNodeEval() : null;
		MoveEvaluation me = eval != null ? eval.getEvaluation() : null;
		if ( me != null )
		{
			values.setText(MessageFormat.format(EditUtil.getString("ANALYSIS_VALUES"),
				me.getWinrate(), me.getScoreLead(), me.getVisits()));
		}
		setVisible(me != null);
	}
}
