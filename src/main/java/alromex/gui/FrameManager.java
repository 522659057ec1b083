package alromex.gui;

import alromex.gui.analysis.AnalysisState;
import alromex.gui.editor.GameInfoPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

import net.alromex.sgf.Node;

/**
 * Opens the editor windows: tool bars and game info on top of the editing pane, all joined to one
 * game view.
 */
public class FrameManager
{
	private static final FrameManager manager = new FrameManager();

	public static FrameManager getFrameManager()
	{
		return manager;
	}

	/**
	 * Shows a new editor window with the first game of file, or an empty game when file is null.
	 * @return The window.
	 */
	public JFrame openFrame( File file)
	{
		return openFrame( file, 0, 0);
	}

	/**
	 * Shows a new editor window with game gameNro of file, at the node nodeIndex steps down the
	 * game's main line.
	 * @return The window.
	 */
	public JFrame openFrame( File file, int gameNro, int nodeIndex)
	{
		final JFrame fr = new JFrame( GuiUtil.name);
		GuiUtil.setAlromexIcon( fr);
		GameView view = new GameView();
		final EditingPane pane = new EditingPane();
		GameInfoPanel info = new GameInfoPanel();
		info.setGameView( view);
		pane.init( fr, view);
		final FileOperations ops = new FileOperations( pane);
		if( file != null && ops.openFile( file) && gameNro < ops.getSGFFile().getGameCount())
		{
			pane.setCurrentGame( ops.getSGFFile().getGame( gameNro));
			List<Node> line = view.getGame().getDynamicSequence( view.getGame().getRoot());
			view.setCurrentNode( line.get( Math.min( nodeIndex, line.size() - 1)));
		}

		// The file buttons are set first, so they come first on the bar.
		FunctionBar functions = new FunctionBar();
		functions.setFileOper( ops);
		functions.setGameView( view);
		EditModeBar modes = new EditModeBar();
		modes.setGameView( view);
		JPanel bars = new JPanel( new BorderLayout());
		bars.add( functions, BorderLayout.NORTH);
		bars.add( modes, BorderLayout.SOUTH);
		JPanel top = new JPanel( new BorderLayout());
		top.add( bars, BorderLayout.NORTH);
		top.add( info, BorderLayout.CENTER);
		fr.add( top, BorderLayout.NORTH);
		fr.add( pane, BorderLayout.CENTER);

		fr.setDefaultCloseOperation( JFrame.DO_NOTHING_ON_CLOSE);
		fr.addWindowListener( new WindowAdapter()
		{
			@Override
			public void windowClosing( WindowEvent e)
			{
				if( ops.checkSaved())
				{
					fr.dispose();
					// the engine's reading threads would keep the program running
					AnalysisState.stop();
				}
			}
		});
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		fr.setSize( Math.min( 1200, screen.width), Math.min( 900, screen.height));
		fr.setLocationRelativeTo( null);
		fr.setVisible( true);
		pane.applySettings();
		// The navigation keys work from the start, not on the first tool bar button.
		pane.requestFocusInWindow();
		return fr;
	}
}
