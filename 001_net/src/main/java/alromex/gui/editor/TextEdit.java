package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.GuiUtil;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.GameCursorListener;

/**
 * The comment of the current node under a title. Comments are shown read only until comment
 * editing is added.
 */
public class TextEdit extends JPanel implements GameChangeListener
{
	private final JLabel title = new JLabel();
	private final JTextArea text = new JTextArea();
	private GameView gameView;
	private Game game;

	private final GameCursorListener listener = new GameCursorListener()
	{
		@Override
		public void currentNodeChanged(Node oldNode, Node newNode)
		{
			updateText();
		}

		@Override
		public void gameChanged(Game g)
		{
			setGame(gameView.getGame());
			updateText();
		}
	};

	public TextEdit()
	{
		setLayout(new BorderLayout());
		title.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
		add(title, BorderLayout.NORTH);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setEditable(false);
		add(new JScrollPane(text), BorderLayout.CENTER);
	}

	public void setTitle(String txt)
	{
		title.setText(txt);
	}

	public String getText()
	{
		return text.getText();
	}

	public void gameModified(GameChangeEvent evt)
	{
		updateText();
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
		updateText();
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

	void updateText()
	{
		Node node = gameView != null ? gameView.getCurrentNode() : null;
		String c = node != null ? node.getComment() : null;
		GuiUtil.replaceDocumentText(text.getDocument(), c != null ? c : "");
		text.setCaretPosition(0);
	}

	@Override
	public void requestFocus()
	{
		text.requestFocus();
	}
}
