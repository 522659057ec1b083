package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.GuiUtil;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.ValueComment;

/**
 * The comment of the current node under a title. The edited text is written to the node it was
 * loaded from when editing stops (focus lost, STOP_EDIT, moving to another node).
 */
public class TextEdit extends GameViewPanel
{
	private final JLabel title = new JLabel();
	private final JTextArea text = new JTextArea();
	/** Node whose comment is shown; saving replaces no text while it runs. */
	private Node node;
	private boolean saving;
	private final StopEditListener stopListener = evt -> saveText();

	public TextEdit()
	{
		setLayout(new BorderLayout());
		title.setBorder(BorderFactory.createEmptyBorder(1, 4, 1, 4));
		add(title, BorderLayout.NORTH);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.addFocusListener(new java.awt.event.FocusAdapter()
		{
			@Override
			public void focusLost(java.awt.event.FocusEvent e)
			{
				saveText();
			}
		});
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

	@Override
	public void setGameView(GameView view)
	{
		if ( gameView != null )
		{
			gameView.removeStopEditListener(stopListener);
		}
		super.setGameView(view);
		if ( gameView != null )
		{
			gameView.addStopEditListener(stopListener);
		}
	}

	@Override
	void updateView()
	{
		if ( saving )
		{
			return;
		}
		node = gameView != null ? gameView.getCurrentNode() : null;
		String c = node != null ? node.getComment() : null;
		GuiUtil.replaceDocumentText(text.getDocument(), c != null ? c : "");
		text.setCaretPosition(0);
	}

	/**
	 * Writes the text as the comment of its node through the game editor, when it changed; an
	 * empty text removes the comment.
	 */
	void saveText()
	{
		String old = node != null ? node.getComment() : null;
		if ( saving || node == null || node.getGame() != game || text.getText().equals(old != null ? old : "") )
		{
			return;
		}
		GameEditor editor = game.getGameEditor(node);
		try
		{
			saving = true;
			ValueComment vc = node.getValueComment();
			editor.editPropertyEditStart(node);
			vc = vc != null ? vc : new ValueComment();
			vc.setComment(text.getText().isEmpty() ? null : text.getText());
			if ( vc.isEmpty() )
			{
				editor.editDeleteProperty(node, FamilyComment.getFamilyComment());
			}
			else
			{
				editor.editPropertyChange(node, vc);
			}
		}
		finally
		{
			editor.commit();
			saving = false;
		}
	}

	@Override
	public void requestFocus()
	{
		text.requestFocus();
	}
}
