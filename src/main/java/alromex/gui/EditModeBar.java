package alromex.gui;

import javax.swing.ButtonModel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

/**
 * Toolbar to hold buttons selecting edit mode.
 */
public class EditModeBar extends JToolBar
{
	/** Game and diagram */
	private GameView gameView;
	
	/** Buttons corresponding to actions */
	private final JToggleButton modes[] = new JToggleButton[ EditActions.ACTION_SET_MODE.length];

	/**
	 * Getter for property gameView.
	 * @return Value of property gameView.
	 */
	public GameView	getGameView()
	{
		return gameView;
	}

	/**
	 * Adds toggle button to toolbar.
	 * @param b Button
	 */
	void addButton( JToggleButton b)
	{
		b.setBorder( new EmptyBorder( 2, 2, 2, 2));
		b.setRequestFocusEnabled( false);
		
		add( b);
	}
	
	private void createButtons()
	{
		// Buttons are built only once; a filled first slot marks that. EDIT_MODES must be at least
		// as long as ACTION_SET_MODE, since both are indexed by ct.
		if( modes[ 0] != null)
			return;
		
		int mode = 0;
		for( int ct = 0; ct < modes.length; ct++)
		{
			int newMode = EditActions.EDIT_MODES[ ct];
			// A separator goes between groups that differ in bits 0xf00, e.g. 0x102 followed by
			// 0x201. The ct > 0 test keeps a leading separator out even when the first mode's
			// group is not 0.
			if( (newMode & 0xf00) != (mode & 0xf00) && ct > 0)
				add( new JToolBar.Separator());
			// setAction would otherwise copy the action name onto the button as text.
			JToggleButton b = new JToggleButton()
			{
				// Buttons show icons only, no text
				@Override
				public void setText( String text) {}
			};
			modes[ ct] = b;
			addButton( b);
			mode = newMode;
		}
		reloadIcon();
	}
	
	/**
	 * Setter for property gameView.
	 * @param gameView New value of property gameView.
	 */
	public void setGameView( GameView gameView)
	{
		GameView oldGameView = this.gameView;
		this.gameView = gameView;

		// An old view means createButtons already ran, so every slot is filled.
		if( oldGameView != null)
		{
			for( int ct = 0; ct < modes.length; ct++)
				modes[ ct].setAction( null);
		}
		if( gameView != null)
		{
			createButtons();

			EditActions ea = gameView.getActions();
			for( int ct = 0; ct < modes.length; ct++)
			{
				ActionBase act = ea.getAction( EditActions.ACTION_SET_MODE[ ct]);
				modes[ ct].setAction( act);
				// Sharing the action's model keeps this button's selected state in step with the
				// action. A null model leaves the button's own model.
				ButtonModel mod = act.getModel();
				if( mod != null)
					modes[ ct].setModel( mod);
			}
		}
	}

	/**
	 * Reloads icons of the mode actions.
	 */
	public void reloadIcon()
	{
		// Requires a game view to be set.
		EditActions ea = gameView.getActions();
		for( int ct = 0; ct < modes.length; ct++)
		{
			ActionBase act = ea.getAction( EditActions.ACTION_SET_MODE[ ct]);
			act.loadIcon();
		}
	}
		
	/**
	 * Creates new edit mode toolbar.
	 */
	public EditModeBar()
	{
		setName( Utilities.getString( "TOOLBAR_MODE_CAP"));
	}
		
}
