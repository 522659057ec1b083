/*
 * Rebuilds a one-line status text from the game view's current node and diagram whenever the view
 * updates, and colorChanged simply reruns that update. Each part is followed by three spaces, and
 * the move and capture parts are skipped when the node has no move or the diagram no board, so
 * only the to-play part is always present.
 */
package alromex.gui.editor;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.view.Diagram;

/**
 * Status of the current node: its move, the captures so far and the color to play.
 */
public class StatusPanel extends GameViewPanel
{
	private final JLabel status = new JLabel(" ");

	public StatusPanel()
	{
		setLayout(new BorderLayout());
		status.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(status, BorderLayout.CENTER);
	}

	@Override
	void colorChanged()
	{
		updateView();
	}

	/** The text shown, e.g. "Move 23: B Q16   Captures: Black 2, White 1   White to play". */
	public String getStatusText()
	{
		return status.getText();
	}

	@Override
	void updateView()
	{
		Node node = gameView != null ? gameView.getCurrentNode() : null;
		if ( node == null )
		{
			// A single space rather than an empty string keeps the label at its text height while
			// no node is shown.
			status.setText(" ");
			return;
		}
		Diagram d = gameView.getCurrentDiagram();
		StringBuilder sb = new StringBuilder();
		BoardMove m = node.getBoardMove();
		if ( m != null )
		{
			String pos = m.getPosition().toGtpPos(d);
			// Color 1 is written as B and any other color as W, and the position is given in GTP
			// form for the current diagram.
			sb.append(MessageFormat.format(EditUtil.getString("STATUS_MOVE"), m.getCachedNumber(),
				m.getColor() == 1 ? "B" : "W", pos)).append("   ");
		}
		GroupBoard gb = d.getGameBoard();
		if ( gb != null )
		{
			sb.append(MessageFormat.format(EditUtil.getString("STATUS_CAPTURES"),
				gb.getCaptures(1), gb.getCaptures(2))).append("   ");
		}
		// Only color 2 shows White to play, and any other value falls back to Black to play.
		sb.append(EditUtil.getString(
			gameView.getNextMoveColor() == 2 ? "STATUS_TO_PLAY_W" : "STATUS_TO_PLAY_B"));
		status.setText(sb.toString());
	}
}
