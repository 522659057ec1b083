package alromex.gui.editor;

import alromex.gui.GameView;

import javax.swing.JPanel;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.GameCursorListener;

/**
 * A detail panel that shows something of the current node of a GameView. updateView runs when the
 * view moves to another node, shows another game, or the game changes.
 */
public abstract class GameViewPanel extends JPanel implements GameChangeListener
{
	protected GameView gameView;
	protected Game game;

	private final GameCursorListener listener = new GameCursorListener()
	{
		@Override
		public void currentNodeChanged(Node oldNode, Node newNode)
		{
			updateView();
		}

		@Override
		public void nextColorChanged(int newColor)
		{
			colorChanged();
		}

		@Override
		public void gameChanged(Game g)
		{
			setGame(gameView.getGame());
			updateView();
		}
	};

	/** Shows the data of the view's current node. */
	abstract void updateView();

	/** The color to play changed; nothing to do unless the panel shows it. */
	void colorChanged()
	{
	}

	public void gameModified(GameChangeEvent evt)
	{
		updateView();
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
		updateView();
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
}
