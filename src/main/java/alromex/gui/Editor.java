package alromex.gui;

import java.io.File;

import javax.swing.SwingUtilities;

/**
 * Starts the editor: one window with the game file named by the first argument, or an empty game.
 */
public class Editor
{
	public static void main( String[] args)
	{
		final File file = args.length > 0 ? new File( args[ 0]) : null;
		SwingUtilities.invokeLater( new Runnable()
		{
			public void run()
			{
				GuiSettings.initSettings();
				FrameManager.getFrameManager().openFrame( file);
			}
		});
	}
}
