/*
 * Shows and edits the game-information properties PB, PW, BR, WR, HA, KM, DT and RE of the current
 * diagram's game info node in a two-row grid of eight edit fields. updateStatus reads the node's
 * ValueInfo into the fields and caches that node, and saveEditing writes one field back into the
 * cached node through the view's GameEditor. The panel listens to three sources: the GameView for
 * cursor and game switches, the Game for modifications, and the view for stop-edit requests.
 * setGameView has to be called before any refresh, because updateStatus and the listeners read
 * gameView directly.
 */
package alromex.gui.editor;

import alromex.gui.GameView;
import alromex.gui.editField.EditSGFField;
import alromex.gui.editField.EditSGFNumberField;
import alromex.gui.editField.EditSaveEvent;
import alromex.gui.editField.EditSaveListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;
import javax.swing.border.MatteBorder;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.property.FamilyInfo;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursorListener;

public class GameInfoPanel  extends JPanel 
		implements GameChangeListener, EditSaveListener, StopEditListener
{ 
	/**
	 * Any model change refreshes the fields. The exception is while saveEditing is applying the
	 * panel's own edit: updateLock then suppresses the refresh, so the fields and the cached node
	 * are not reloaded in the middle of that edit.
	 */
	public void gameModified(GameChangeEvent evt)
	{
		if ( !updateLock)
		{
			updateStatus();
		}
	}

    /**
     * Called when one of the eight fields saves its text. The field's SGF id, for example "KM" for
     * komiText, selects the key in the node's text-value map, and the field's IO text becomes the
     * value stored under that one key.
     */
    public void saveEditing(EditSaveEvent evt)
	{
		EditSGFField field = evt.getEditField();
		GameEditor editor = gameView.getGameEditor();
		try
		{
			// The lock is raised before the edit begins, so gameModified events fired by
			// editPropertyChange or by commit are ignored.
			updateLock = true;
			// node is the game info node cached by the last updateStatus. The fields are enabled
			// only when that node carried a ValueInfo family value.
			editor.editPropertyEditStart(node);
			ValueInfo val = (ValueInfo)node.getFamilyValue(FamilyInfo.getFamilyInfo());
			val.getTextValues().put(field.getSgfId(), field.getIoText());
			editor.editPropertyChange(node, val);
		}
		finally
		{
			// commit sits in finally, so the edit opened by editPropertyEditStart is closed even
			// when an exception escapes. The lock is cleared only after commit, so notifications
			// raised by the commit are still suppressed.
			editor.commit();
			updateLock = false;
		}
	}

	/**
	 * Stop-edit requests broadcast by the view are forwarded to all eight fields.
	 */
	public void editingStopped(StopEditEvent evt)
	{
		stopEditing();
	}

	private GameView gameView;
	private Game game;
	/**
	 * The game info node the fields currently show, replaced only by updateStatus. saveEditing
	 * writes into it and currentNodeChanged compares against it.
	 */
	private Node node;
	/**
	 * True only while saveEditing is applying an edit.
	 */
	private boolean updateLock;
	private GameViewListener gameViewListener = new GameViewListener();
	/**
	 * Cursor listener that setGameView registers on the view.
	 */
	class GameViewListener extends GameCursorListener
	{
		/**
		 * Moving the cursor while the diagram's game info node stays the same leaves the fields
		 * untouched, so an edit in progress survives ordinary navigation. Editing is stopped
		 * before updateStatus replaces node, so any save triggered by stopping still targets the
		 * old node.
		 */
		public void currentNodeChanged(Node oldNode, Node newNode)
		{
			Diagram diagram = gameView.getCurrentDiagram();
			if ( node != diagram.getGameInfoNode() )
			{
				stopEditing();
				updateStatus();
			}
		}

		/**
		 * The parameter is ignored. The game is re-read from the view, so the game-change
		 * registration follows the view's current game before the fields are reloaded.
		 */
		public void gameChanged(Game game)
		{
			setGame(gameView.getGame());
			updateStatus();
		}
	}

	public GameInfoPanel()
	{
		initComponents();
		blackName.addEditSaveListener(this);
		whiteName.addEditSaveListener(this);
		blackRank.addEditSaveListener(this);
		whiteRank.addEditSaveListener(this);
		handicapText.addEditSaveListener(this);
		komiText.addEditSaveListener(this);
		resultText.addEditSaveListener(this);
		dateText.addEditSaveListener(this);

		// ENTER anywhere inside the panel maps to the "STOP_EDIT" key. setGameView puts the view's
		// action for that key into the action map, so until a view is set this binding has no
		// action from the panel.
		InputMap inMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		inMap.put(KeyStroke.getKeyStroke("ENTER"), "STOP_EDIT");
	}

	private void initComponents()
	{
		blackLabel = new JLabel();
		blackName = new EditSGFField();
		blackRank = new EditSGFField();

		whiteLabel = new JLabel();
		whiteName = new EditSGFField();
		whiteRank = new EditSGFField();

		resultLabel = new JLabel();
		resultText = new EditSGFField();

		handicapLabel = new JLabel();
		handicapText = new EditSGFNumberField();

		komiLabel = new JLabel();
		komiText = new EditSGFNumberField();

		dateLabel = new JLabel();
		dateText = new EditSGFField();


		// Seven columns on two rows. Column 0 holds the labels, 1 the names and 2 the ranks; 3–4
		// hold handicap on row 0 and komi on row 1; 5–6 hold date on row 0 and result on row 1.
		// weightx is 1.0 for the names, 0.1 for date and result and 0.02 for the small fields, so
		// most extra width goes to the names.
		setLayout(new GridBagLayout());
		// A one-pixel black line runs along the bottom edge of the panel.
		setBorder(new MatteBorder(new Insets(0, 0, 1, 0), new Color(0, 0, 0)));

		blackLabel.setText(EditUtil.getString("GAMEINFO_BLACK")); 
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 10, 0, 5);
		add(blackLabel, gridBagConstraints);

		// Row-0 fields use full line borders, while row-1 fields use matte borders with no top
		// edge, so the two rows share one dividing line. blackRank's matte border likewise drops
		// its left edge where it meets blackName's border.
		blackName.setBorder(new LineBorder(new Color(0, 0, 0)));
		blackName.setFormat(null);
		blackName.setSgfId("PB");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(1, 0, 0, 0);
		add(blackName, gridBagConstraints);

		blackRank.setBorder(new MatteBorder(new Insets(1, 0, 1, 1), new Color(0, 0, 0)));
		blackRank.setPreferredSize(new java.awt.Dimension(30, 16));
		blackRank.setSgfId("BR");
		blackRank.setSizeModel("19Kyu");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.02;
		gridBagConstraints.insets = new Insets(1, 0, 0, 0);
		add(blackRank, gridBagConstraints);

		whiteLabel.setText(EditUtil.getString("GAMEINFO_WHITE")); 
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 10, 0, 5);
		add(whiteLabel, gridBagConstraints);

		whiteName.setBorder(new MatteBorder(new Insets(0, 1, 1, 1), new Color(0, 0, 0)));
		whiteName.setSgfId("PW");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 0, 1, 0);
		add(whiteName, gridBagConstraints);

		whiteRank.setBorder(new MatteBorder(new Insets(0, 0, 1, 1), new Color(0, 0, 0)));
		whiteRank.setPreferredSize(new java.awt.Dimension(30, 16));
		whiteRank.setSgfId("WR");
		whiteRank.setSizeModel("19Kyu");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.02;
		gridBagConstraints.insets = new Insets(0, 0, 1, 0);
		add(whiteRank, gridBagConstraints);

		resultLabel.setText(EditUtil.getString("GAMEINFO_RESULT")); 
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 10, 0, 5);
		add(resultLabel, gridBagConstraints);

		resultText.setBorder(new MatteBorder(new Insets(0, 1, 1, 1), new Color(0, 0, 0)));
		resultText.setPreferredSize(new java.awt.Dimension(40, 16));
		resultText.setSgfId("RE");
		resultText.setSizeModel("W+R");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(0, 0, 1, 10);
		add(resultText, gridBagConstraints);

		handicapLabel.setText(EditUtil.getString("GAMEINFO_HANDICAP")); 
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 12, 0, 5);
		add(handicapLabel, gridBagConstraints);

		handicapText.setBorder(new LineBorder(new Color(0, 0, 0)));
		handicapText.setPreferredSize(new java.awt.Dimension(30, 16));
		handicapText.setSgfId("HA");
		handicapText.setSizeModel("19");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.02;
		gridBagConstraints.insets = new Insets(1, 0, 0, 0);
		add(handicapText, gridBagConstraints);

		komiLabel.setText(EditUtil.getString("GAMEINFO_KOMI")); 
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 12, 0, 5);
		add(komiLabel, gridBagConstraints);

		komiText.setBorder(new MatteBorder(new Insets(0, 1, 1, 1), new Color(0, 0, 0)));
		// komiText is set with setIntValueOnly(false), whereas handicapText keeps the field's
		// default.
		komiText.setIntValueOnly(false);
		komiText.setPreferredSize(new java.awt.Dimension(30, 16));
		komiText.setSgfId("KM");
		komiText.setSizeModel("-19.9");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.02;
		gridBagConstraints.insets = new Insets(0, 0, 1, 0);
		add(komiText, gridBagConstraints);

		dateLabel.setText(EditUtil.getString("GAMEINFO_DATE")); 
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(0, 10, 0, 5);
		add(dateLabel, gridBagConstraints);

		dateText.setBorder(new LineBorder(new Color(0, 0, 0)));
		dateText.setPreferredSize(new java.awt.Dimension(40, 16));
		dateText.setSgfId("DT");
		dateText.setSizeModel("2002-12-12");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0.1;
		gridBagConstraints.insets = new Insets(1, 0, 0, 10);
		add(dateText, gridBagConstraints);
	}

	public GameView getGameView()
	{
		return gameView;
	}

	/**
	 * Moves both the cursor listener and the stop-edit registration from the old view to the new
	 * one, then rebinds the game listener; a null view detaches everything. It does not call
	 * updateStatus itself.
	 */
	public void setGameView(GameView gameView)
	{
		GameView oldGameView = this.gameView;
		this.gameView = gameView;
		if ( oldGameView != null )
		{
			oldGameView.removeChangeListener(gameViewListener);
			oldGameView.removeStopEditListener(this);
		}
		if ( gameView != null )
		{
			gameView.addChangeListener(gameViewListener);
			gameView.addStopEditListener(this);
		}
		setGame(gameView != null ? gameView.getGame() : null);

		// STOP_EDIT is removed first, so a null view leaves no action from the previous view bound
		// to ENTER.
		ActionMap actMap = getActionMap();
		actMap.remove("STOP_EDIT");
		if ( gameView != null )
		{
			actMap.put("STOP_EDIT", gameView.getActions().getAction("STOP_EDIT"));
		}
	}

	/**
	 * Moves this panel's game-change registration from the previous game to newGame; either may be
	 * null. Passing the same game again removes the listener and then adds it back.
	 */
	private void setGame(Game newGame)
	{
		if ( game != null )
		{
			game.removeGameChangeListener(this);
		}
		game = newGame;
		if ( game != null )
		{
			game.addGameChangeListener(this);
		}
	}

	void stopEditing()
	{
		blackName.stopEditing();
		whiteName.stopEditing();
		blackRank.stopEditing();
		whiteRank.stopEditing();
		resultText.stopEditing();
		handicapText.stopEditing();
		komiText.stopEditing();
		dateText.stopEditing();
	}

	/**
	 * Requires gameView to be set. It reloads node from the current diagram. When the node is
	 * missing or has no ValueInfo family value, every label and field is disabled, the fields are
	 * emptied, and the method returns before reading any value. Otherwise the fields are filled
	 * with the player names and ranks and with the raw result, date, handicap and komi texts.
	 */
	void updateStatus()
	{
		Diagram diagram = gameView.getCurrentDiagram();
		node = diagram.getGameInfoNode();

		ValueInfo val = null;
		if ( node != null )
		{
			val = (ValueInfo)node.getFamilyValue(FamilyInfo.getFamilyInfo());
		}
		boolean infoPresent = ( val != null );
		whiteLabel.setEnabled(infoPresent);
		blackLabel.setEnabled(infoPresent);
		resultLabel.setEnabled(infoPresent);
		handicapLabel.setEnabled(infoPresent);
		komiLabel.setEnabled(infoPresent);
		dateLabel.setEnabled(infoPresent);

		blackName.setEnabled(infoPresent);
		whiteName.setEnabled(infoPresent);
		blackRank.setEnabled(infoPresent);
		whiteRank.setEnabled(infoPresent);
		resultText.setEnabled(infoPresent);
		handicapText.setEnabled(infoPresent);
		komiText.setEnabled(infoPresent);
		dateText.setEnabled(infoPresent);
		if ( !infoPresent )
		{
			blackName.setText("");
			whiteName.setText("");
			blackRank.setText("");
			whiteRank.setText("");
			resultText.setText("");
			handicapText.setText("");
			komiText.setText("");
			dateText.setText("");
			return;
		}
		blackName.setText(val.getBlackPlayer());
		blackRank.setText(val.getBlackRank());
		whiteName.setText(val.getWhitePlayer());
		whiteRank.setText(val.getWhiteRank());

		resultText.setText(val.getResultRaw());
		dateText.setText(val.getDateRaw());
		handicapText.setText(val.getHandicapRaw());
		komiText.setText(val.getKomiRaw());
	}
	
	private JLabel blackLabel;
	private EditSGFField blackName;
	private EditSGFField blackRank;
	private JLabel dateLabel;
	private EditSGFField dateText;
	private JLabel handicapLabel;
	private EditSGFNumberField handicapText;
	private JLabel komiLabel;
	private EditSGFNumberField komiText;
	private JLabel resultLabel;
	private EditSGFField resultText;
	private JLabel whiteLabel;
	private EditSGFField whiteName;
	private EditSGFField whiteRank;
}
