/*
 * Lays out the main editing area as a horizontal split with the board and exception pane on one
 * side and a DetailPane on the other, all sharing one GameView. After construction, init must be
 * called: it sets the parent frame on the view, then setGameView spreads the view to the board,
 * detail and exception panes, listens for stop-edit events and pulls navigation actions into the
 * Swing action map, and init finally binds keys to those action names. Each divider move is
 * written to user settings and applySettings restores it; the widescreen setting decides which
 * side holds the exception pane.
 */
package alromex.gui;

import alromex.gui.util.WeakPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.alromex.sgf.Game;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.text.SgfTextUtil;

/**
 * As a StopEditListener, the pane takes focus back when editing ends, so later keystrokes no
 * longer go to the editor that had focus.
 */
public class EditingPane extends JPanel implements StopEditListener
{

	private Game currentGame;
	private GameView gameView;

	public static final String PROPERTY_CURRENT_GAME = "currentGame";
	public static final String PROPERTY_GAMEVIEW = "gameView";

	/**
	 * Local name-to-action table filled by addAction(ActionBase); it is initialised above
	 * editComment, and field initialisers run in source order, so the map exists when EditComment
	 * registers itself.
	 */
	private HashMap<String, ActionBase> actionMap = new HashMap<String, ActionBase>();

	public static final String ACTION_EDIT_COMMENT = "EDIT_COMMENT";

	class SettingsEventHandler implements PropertyChangeListener
	{

		@Override
		public void propertyChange( PropertyChangeEvent evt)
		{
			// Only the widescreen flag matters here; validate re-lays out the panes after the
			// exception pane has moved.
			if( evt.getPropertyName().equals( "widescreenOptimized"))
			{
				applyGuiSettings();
				validate();
			}
		}

	}
	/**
	 * Kept in a field, so the handler lives as long as this pane, whatever reference the wrapper
	 * passed at registration holds.
	 */
	SettingsEventHandler settingsEventHandler = new SettingsEventHandler();

	/**
	 * Creates new form EditingPane
	 */
	public EditingPane()
	{
		initComponents();
	}

	/** Post initializing method.
	 * @param fr Parent frame.
	 * @param view Game and diagram
	 */
	public void init( Frame fr, GameView view)
	{
		view.setParent( fr);
		setGameView( view);

		UserSettings set = UserSettings.getSettings();
		set.getGuiSettings().addPropertyChangeListener(
			new WeakPropertyChangeListener( settingsEventHandler, set));
		// Needs gameView, so it must follow setGameView; the stored default view mode indexes
		// ACTION_SET_VIEW and that action is run with no event.
		gameView.getActions().getAction( EditActions.ACTION_SET_VIEW[
			GuiSettings.getGuiSettings().getDefaultViewMode()]).actionPerformed( null);

		// WHEN_IN_FOCUSED_WINDOW bindings fire anywhere in the window unless a focused component
		// or ancestor binding consumes the key first.
		InputMap inMap = getInputMap( WHEN_IN_FOCUSED_WINDOW);
		inMap.put(KeyStroke.getKeyStroke( '+'), EditActions.ACTION_GOTO[ 0]);
		inMap.put(KeyStroke.getKeyStroke( '-'), EditActions.ACTION_GOTO[ 1]);
		inMap.put(KeyStroke.getKeyStroke( ' '), EditActions.ACTION_GOTO[ 0]);
		// '+' and space are KEY_TYPED strokes, while Enter is bound as a key press; all three
		// share ACTION_GOTO[0], and '-' maps to ACTION_GOTO[1].
		inMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0), EditActions.ACTION_GOTO[ 0]);

		for( int ct = 0; ct < 26; ct++)
		{
			String lbl = SgfTextUtil.variation2Char( ct);
			// Only the last character of each variation label becomes the key; lowercase selects
			// the DOWN action and uppercase (typed with Shift) the UP action.
			char ch = lbl.charAt( lbl.length() - 1);
			inMap.put(KeyStroke.getKeyStroke( Character.toLowerCase( ch)), "GOTO_VARIATION_DOWN_NRO_" + ch);
			inMap.put(KeyStroke.getKeyStroke( Character.toUpperCase( ch)), "GOTO_VARIATION_UP_NRO_" + ch);
		}

		requestFocus();
	}

	private class EditComment extends ActionBase
	{

		EditComment()
		{
			super( ACTION_EDIT_COMMENT);
			// Self-registers in actionMap under its name so getAction can find it.
			addAction( this);
		}

		@Override
		public void doIt( ActionEvent evt)
		{
			detailPanel.editComment();
		}
	}

	EditComment editComment = new EditComment();

	/**
	 * This method is called from within the constructor to 
	 * initialize the form.
	 */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        TopSplit = new javax.swing.JSplitPane();
        boardPanel = new javax.swing.JPanel();
        exceptionPanel = new alromex.gui.ExceptionPane();
        screenBoard = new alromex.gui.ScreenBoard();
        lowCommentPanel = new javax.swing.JPanel();
        detailPanel = new alromex.gui.DetailPane();

        setLayout(new java.awt.BorderLayout());

        // On resize the board side takes 90% of the extra width.
        TopSplit.setResizeWeight(0.9);
        TopSplit.addPropertyChangeListener(new java.beans.PropertyChangeListener() {
            public void propertyChange(java.beans.PropertyChangeEvent evt) {
                TopSplitPropertyChange(evt);
            }
        });

        boardPanel.setBackground(Utilities.getEditBackgroundColor());
        boardPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2, 0, 0, 0));
        boardPanel.setLayout(new java.awt.BorderLayout());

        exceptionPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(0, 0, 0)));
        exceptionPanel.setMinimumSize(new java.awt.Dimension(20, 20));
        exceptionPanel.setPreferredSize(new java.awt.Dimension(130, 40));
        boardPanel.add(exceptionPanel, java.awt.BorderLayout.SOUTH);

        screenBoard.setBackground(Utilities.getEditBackgroundColor());
        boardPanel.add(screenBoard, java.awt.BorderLayout.CENTER);

        TopSplit.setLeftComponent(boardPanel);

        lowCommentPanel.setLayout(new java.awt.BorderLayout());
        lowCommentPanel.add(detailPanel, java.awt.BorderLayout.CENTER);

        TopSplit.setRightComponent(lowCommentPanel);

        add(TopSplit, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void TopSplitPropertyChange(PropertyChangeEvent evt) {//GEN-FIRST:event_TopSplitPropertyChange
		// Every divider move, including those made by applySettings, is saved at once.
		if( evt.getPropertyName().equals( "dividerLocation"))
			refreshSettings();
    }//GEN-LAST:event_TopSplitPropertyChange

	private void addAction( ActionBase act)
	{
		actionMap.put( act.getName(), act);
	}

	/**
	 * Returns null for any name not registered through addAction(ActionBase).
	 */
	ActionBase getAction( String name)
	{
		return actionMap.get( name);
	}

	public Game getCurrentGame()
	{
		return currentGame;
	}

	/**
	 * Requires gameView to be set, because the game is passed on to it.
	 */
	public void setCurrentGame( Game currentGame)
	{
		Game oldCurrentGame = this.currentGame;
		this.currentGame = currentGame;
		gameView.setGame( currentGame);
		firePropertyChange( "currentGame", oldCurrentGame, currentGame);
	}

	public GameView getGameView()
	{
		return gameView;
	}

	/**
	 * Unlike the ActionBase overload, this copies the view's action into Swing's action map,
	 * linking input-map names to real actions.
	 */
	private void addAction( String name)
	{
		getActionMap().put( name, gameView.getActions().getAction( name));
	}

	public void setGameView( GameView screenView)
	{
		GameView oldgameView = this.gameView;
		this.gameView = screenView;
		if( oldgameView != null)
			oldgameView.removeStopEditListener( this);
		if( gameView != null)
		{
			gameView.addStopEditListener( this);
			screenBoard.setGameView( gameView);
			detailPanel.setGameView( gameView);
			exceptionPanel.setGameView( gameView);
			// Syncs this pane's game with the new view; gameView.setGame then receives the game it
			// already holds.
			setCurrentGame( gameView.getGame());
			addAction( EditActions.ACTION_GOTO[ 0]);
			addAction( EditActions.ACTION_GOTO[ 1]);
			for( int ct = 0; ct < 26; ct++)
			{
				String lbl = SgfTextUtil.variation2Char( ct);
				// Names use the full variation label, one DOWN and one UP action for each of the
				// 26 indices.
				addAction( "GOTO_VARIATION_DOWN_NRO_" + lbl);
				addAction( "GOTO_VARIATION_UP_NRO_" + lbl);
			}
		}
		firePropertyChange( "gameView", oldgameView, gameView);
	}

	@Override
	public void editingStopped( StopEditEvent evt)
	{
		requestFocus();
	}

	/**
	 * Puts panels around screen board.
	 */
	protected void applyGuiSettings()
	{
		GuiSettings gs = UserSettings.getSettings().getGuiSettings();
		if( gs.isWideScreenOptimized())
		{
			// Container.remove ignores a component that is not a child, so either branch can run
			// repeatedly without checking where the pane currently sits.
			boardPanel.remove( exceptionPanel);
			lowCommentPanel.add( exceptionPanel, BorderLayout.SOUTH);
		}
		else
		{
			lowCommentPanel.remove( exceptionPanel);
			boardPanel.add( exceptionPanel, BorderLayout.SOUTH);
		}
	}
	
	public void applySettings()
	{
		UserSettings set = UserSettings.getSettings();
		
		// Returns -1 when nothing is stored; a stored value is used only if positive and within
		// the current maximum.
		int ts = set.getInteger( "alromex.gui.editPanel.top", -1);
		if( ts > 0 && ts <= TopSplit.getMaximumDividerLocation())
			TopSplit.setDividerLocation( ts);
		else
			// Default divider at 70% of the available range
			TopSplit.setDividerLocation(
				(int) (0.7 * TopSplit.getMaximumDividerLocation() +
			0.3 * TopSplit.getMinimumDividerLocation()));
		
		applyGuiSettings();
	}

	public void refreshSettings()
	{
		UserSettings set = UserSettings.getSettings();
		set.setInteger( "alromex.gui.editPanel.top", 
			TopSplit.getDividerLocation());
	}
	
	/**
	 * Initializing of new user settings restores default settings.
	 */
	public void setUserSettings( UserSettings settings)
	{
		// Delegates directly, so the view must already be set.
		gameView.setUserSettings( settings);
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JSplitPane TopSplit;
    private javax.swing.JPanel boardPanel;
    private alromex.gui.DetailPane detailPanel;
    private alromex.gui.ExceptionPane exceptionPanel;
    private javax.swing.JPanel lowCommentPanel;
    private alromex.gui.ScreenBoard screenBoard;
    // End of variables declaration//GEN-END:variables

}
