/*
 * Keeps one text field in step with a value read from the current node of a GameView, and writes
 * the user's edits back to that node. setGameView registers a cursor listener and a stop-edit
 * listener on the view, and setGame registers a change listener on its game. Cursor moves, game
 * swaps and game modifications all reload the field through updateText. Edits are counted by the
 * document methods and flushed through textChanged once more than ten build up, or when focus is
 * lost, editing stops or the node changes. The shared commentUpdateLock keeps updateText and
 * textChanged from running inside each other.
 */
package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.GuiUtil;
import alromex.gui.Utilities;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.property.FamilyComment;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.view.GameCursorListener;

public class PropertyEditPanel extends javax.swing.JPanel 
	implements DocumentListener, GameChangeListener, StopEditListener {
	
	
	
	public void removeUpdate (DocumentEvent documentEvent) {
		// Every document event counts as one edit; the eleventh makes the counter 11, commits the
		// text and resets the counter to 0.
		if (++editChangeCounter > 10) textChanged();
	}
	
	
	public void insertUpdate (DocumentEvent documentEvent) {
		if (++editChangeCounter > 10) textChanged();
	}
	
	
	public void changedUpdate (DocumentEvent documentEvent) {
		if (++editChangeCounter > 10) textChanged();
	}
	
	public void gameModified(GameChangeEvent evt) {
		updateText();
	}
	
	
	public void editingStopped( StopEditEvent evt ) {
		// Commits only when there are uncommitted edits.
		if (editChangeCounter > 0) textChanged();
	}
	
	protected GameView gameView;
	protected Game game;
	protected Node node;
	// Number of edits not yet written to the node; text is committed after more than 10
	private int editChangeCounter = 0;
	
	boolean commentUpdateLock = false;
	
	GameCursorListener listener =  new GameCursorListener () {
	
		public void currentNodeChanged(Node oldNode, Node newNode) {
			// The node field still holds the old node here, so pending edits are written to it
			// before updateText replaces it.
			editingStopped(null);
			updateText();
		}
		public void gameChanged(Game game) {
			// Moves the game change listener from the old game to the new one.
			setGame(gameView.getGame());
			updateText();
		}
	};
	
	public PropertyEditPanel () {
		initComponents();
		
		NodeNameEdit.getDocument().addDocumentListener(this);
	}
	
	private void initComponents() {
		NodeNameEdit = new JTextField();
		
		
		FormListener formListener = new FormListener ();
		
		setBorder (BorderFactory.createCompoundBorder ());
		setLayout (new BoxLayout(this, BoxLayout.Y_AXIS));
		
		
		
		NodeNameEdit.setToolTipText(Utilities.getString("alromex/text/EditText", "NODENAME_NAME_TT"));
		NodeNameEdit.setBorder(BorderFactory.createLineBorder(new java.awt.Color (0, 0, 0)));
		NodeNameEdit.addFocusListener(formListener);
		add (NodeNameEdit);
	}
	
	
	private class FormListener implements java.awt.event.FocusListener {
		FormListener () {
		}
		
		public void focusGained(java.awt.event.FocusEvent evt) {
		}
		
		public void focusLost(java.awt.event.FocusEvent evt) {
			if (evt.getSource() == NodeNameEdit)
				NodeNameEditFocusLost(evt);
		}
	}
	
	
	
	
	private void NodeNameEditFocusLost(java.awt.event.FocusEvent evt) {
		if (editChangeCounter > 0) textChanged();
	}
	
	
	private void EditButtonActionPerformed(java.awt.event.ActionEvent evt) {
	}
	
	private JTextField NodeNameEdit;
	
	public GameView getGameView() {
		return gameView;
	}
	
	public void setGameView(GameView view) {
		GameView oldGameView = gameView;
		gameView = view;
		// Detaching from the old view first means its events no longer reach this panel.
		if (oldGameView != null) {
			oldGameView.removeChangeListener(listener);
			oldGameView.removeStopEditListener(this);
		}
		if (gameView != null) {
			gameView.addChangeListener(listener);
			gameView.addStopEditListener(this);
		}
		// A null view also unregisters the panel from any previous game.
		setGame( gameView != null ? gameView.getGame() : null );
		
		
		updateText();
	}
	
	
	private void setGame(Game g) {
		if (game != null) game.removeGameChangeListener(this);
		game = g;
		if (game != null) game.addGameChangeListener(this);
	}
	
	void updateText() {
		if (commentUpdateLock) return;
		editChangeCounter = 0;
		try {
			commentUpdateLock = true;
			
			// The node cached here is the one textChanged later writes to.
			node = gameView != null ? gameView.getCurrentNode() : null;
			ValueComment vc = node != null ? (ValueComment)node.getFamilyValue(FamilyComment.getFamilyComment()) : null;
			
			String value = node != null ? getSgfValue(node) : null;
			// Null and empty values both clear the field; the caret is set to 0 so that a long
			// value shows from its start.
			if (value != null && ! value.equals("")) {
				GuiUtil.replaceDocumentText(NodeNameEdit.getDocument(), value);
				NodeNameEdit.setCaretPosition(0);
			} else GuiUtil.replaceDocumentText(NodeNameEdit.getDocument(), "");
			// Replacing the document text fires document events that raise the counter while the
			// lock is held, so the reset keeps loaded text from counting as pending edits.
			editChangeCounter = 0;
		} finally {
			commentUpdateLock = false;
		}
	}
	
	
	
	
	void textChanged() {
		// Returns early for the document events fired by updateText's own replacement of the text.
		if (commentUpdateLock) return;
		editChangeCounter = 0;
		try {
			commentUpdateLock = true;
			if (node != null) {
				setSgfValue(node, NodeNameEdit.getText());
			}
			
		} finally {
			commentUpdateLock = false;
		}
	}
	
	
	/**
	 * The base version returns "", so the field stays empty unless a subclass overrides this
	 * method.
	 */
	protected String getSgfValue(Node n) {
		return "";
	}
	
	/**
	 * The base version ignores the text; a subclass overrides this to store it on the node.
	 */
	protected void setSgfValue(Node n, String text) {
	
	}
	
	
}
