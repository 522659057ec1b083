/*
 * Builds a vertical stack of game-detail editors (status, analysis, diagram start, territory, misc
 * info) above a split pane that holds the main comment editor and the game tree, and routes one
 * GameView to all of them. setGameView is the entry point: it hands the view to every child panel,
 * moves the change listener from the old view to the new one, stores the view's game, and rebinds
 * "STOP_EDIT" so the Enter key mapped in the constructor resolves to the view's own action. Until
 * a non-null view is set, this panel's action map holds no STOP_EDIT entry.
 */
package alromex.gui;

import alromex.gui.editor.EditUtil;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import net.alromex.sgf.Game;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.FamilyTerritory;
import net.alromex.sgf.view.GameCursorListener;

/**
 * Panel to edit additional informations of the game, like comments,
 * diagram and territory settings.
 */
public class DetailPane extends JPanel
{
	/**
	 * Event handler for changing game.
	 */
	class GameViewListener extends GameCursorListener
	{
		@Override
		public void gameChanged( Game game )
		{
			// Rereads the game from gameView instead of using the argument, so the stored game
			// follows the view this pane is attached to; the listener is only registered on a
			// non-null view, so gameView is set whenever it fires.
			setGame( gameView.getGame());
		}
	}

	private GameView gameView;
	/**
	 * Game of the attached view, kept current by setGame; null while no view is attached.
	 */
	private Game game;
	private Frame parent;
	/**
	 * One listener instance is reused across views, so removeChangeListener on the old view finds
	 * the same object that addChangeListener registered.
	 */
	private GameViewListener gameViewListener = new GameViewListener();
	
	/**
	 * Creates new form DetailPane
	 */
	public DetailPane()
	{
		initComponents();
		// Each generic panel is given the property family it edits: figure properties for the
		// diagram panel, territory properties for the territory panel.
		diagramStartPanel.setObjectSource( FamilyFigure.getFamilyFigure());
		territoryPanel.setObjectSource( FamilyTerritory.getFamilyTerritory());
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes Enter fire while focus is in any child editor;
		// Swing checks this map before window-level bindings, so here Enter reaches STOP_EDIT
		// ahead of EditingPane's Enter navigation.
		InputMap inMap = getInputMap( WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// All editing stops with enter
		inMap.put(KeyStroke.getKeyStroke( "ENTER"), "STOP_EDIT");
 	}

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        MainInfoPanel = new javax.swing.JPanel();
        statusPanel = new alromex.gui.editor.StatusPanel();
        analysisPanel = new alromex.gui.editor.AnalysisPanel();
        diagramStartPanel = new alromex.gui.editor.GenericInfoPanel();
        territoryPanel = new alromex.gui.editor.TerritoryCountPanel();
        miscInfoPanel = new alromex.gui.editor.GenericInfoPanel();
        commentSplit = new javax.swing.JSplitPane();
        mainComment = new alromex.gui.editor.TextEdit();
        treePanel = new alromex.gui.TreePane();

        setAlignmentX(0.0F);
        setAlignmentY(0.0F);
        setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));

        MainInfoPanel.setAlignmentX(0.0F);
        MainInfoPanel.setAlignmentY(0.0F);
        MainInfoPanel.setLayout(new java.awt.GridBagLayout());

        statusPanel.setBackground(Utilities.getEditBackgroundColor());
        statusPanel.setAlignmentX(0.0F);
        statusPanel.setAlignmentY(0.0F);
        // The info panel is one GridBag column (gridx 0); rows stack in the order they are added.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        MainInfoPanel.add(statusPanel, gridBagConstraints);

        analysisPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(0, 0, 0)));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // This row sets no weightx or anchor, but fill HORIZONTAL still stretches it to the column
        // width set by the weighted rows.
        MainInfoPanel.add(analysisPanel, gridBagConstraints);

        diagramStartPanel.setToolTipText(EditUtil.getString( "PE_DIAGRAM_TT"));
        diagramStartPanel.setTitle(EditUtil.getString( "PE_DIAGRAM"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        MainInfoPanel.add(diagramStartPanel, gridBagConstraints);

        territoryPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 0, 0, 0, new java.awt.Color(0, 0, 0)));
        territoryPanel.setToolTipText(EditUtil.getString( "PE_TERRITORY_TT"));
        territoryPanel.setTitle(Utilities.getString( "alromex/text/GuiText", "PE_TERRITORY_TITLE"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        MainInfoPanel.add(territoryPanel, gridBagConstraints);

        miscInfoPanel.setToolTipText(EditUtil.getString( "PE_MISCINFO_TT"));
        miscInfoPanel.setTitle(Utilities.getString( "PE_MISCINFO_TITLE"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        MainInfoPanel.add(miscInfoPanel, gridBagConstraints);

        commentSplit.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // Resize weight 0.5 shares extra height equally between the comment editor and the tree.
        commentSplit.setResizeWeight(0.5);
        mainComment.setTitle(Utilities.getString( "PE_COMMENT"));
        commentSplit.setLeftComponent(mainComment);

        treePanel.setBackground(Utilities.getEditBackgroundColor());
        // The 50x50 minimum stops the split divider from squeezing the tree pane out of sight.
        treePanel.setMinimumSize(new java.awt.Dimension(50, 50));
        commentSplit.setRightComponent(treePanel);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Only this row has weighty 1.0, so all spare vertical space goes to the comment/tree
        // split.
        MainInfoPanel.add(commentSplit, gridBagConstraints);

        add(MainInfoPanel);
    }// </editor-fold>//GEN-END:initComponents


	/**
	 * Only stores the game; no property change is fired for it.
	 */
	private void setGame( Game g)
	{
		game = g;
	}
	
	/**
	 * Getter for property gameView.
	 * @return Value of property gameView.
	 */
	public GameView getGameView()
	{
		return gameView;
	}

	/**
	 * Setter for property gameView.
	 * @param gameView New value of property gameView.
	 */
	public void setGameView( GameView gameView)
	{
		GameView oldGameView = this.gameView;
		this.gameView = gameView;

		// The old view is detached before the new one is attached, so a stale view can no longer
		// refresh this pane.
		if( oldGameView != null)
			oldGameView.removeChangeListener( gameViewListener);
		// Child panels receive the new view even when it is null, which detaches them as well.
		statusPanel.setGameView( gameView);
		miscInfoPanel.setGameView( gameView);
		diagramStartPanel.setGameView( gameView);
		analysisPanel.setGameView( gameView);
		territoryPanel.setGameView( gameView);
		mainComment.setGameView( gameView);
		treePanel.setGameView( gameView);
		if( gameView != null)
			gameView.addChangeListener( gameViewListener);

		setGame( gameView != null ? gameView.getGame() : null);

		ActionMap actMap = getActionMap();
		// Removing first means a null view leaves no action from the previous view bound to Enter.
		actMap.remove( "STOP_EDIT");
		if( gameView != null)
		{
			actMap.put( "STOP_EDIT", gameView.getActions().getAction( "STOP_EDIT"));
		}

		firePropertyChange( "gameView", oldGameView, gameView);
	}

	@Override
	public Dimension getMinimumSize()
	{
		// A fixed 80x80 minimum, independent of the children, lets an enclosing split pane shrink
		// this panel below the sum of its children's minimums.
		return new Dimension( 80, 80);
	}

	public void editComment()
	{
		// Moves keyboard focus into the comment editor; EditingPane's EDIT_COMMENT action calls
		// this.
		mainComment.requestFocus();
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel MainInfoPanel;
    private alromex.gui.editor.AnalysisPanel analysisPanel;
    private javax.swing.JSplitPane commentSplit;
    private alromex.gui.editor.GenericInfoPanel diagramStartPanel;
    private alromex.gui.editor.TextEdit mainComment;
    private alromex.gui.editor.GenericInfoPanel miscInfoPanel;
    private alromex.gui.editor.StatusPanel statusPanel;
    private alromex.gui.editor.TerritoryCountPanel territoryPanel;
    private alromex.gui.TreePane treePanel;
    // End of variables declaration//GEN-END:variables

}
