package alromex.gui;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.alromex.sgf.SGFFile;
import net.alromex.sgf.parser.SGFReadError;

/**
 * The file actions of an editing pane: new, open (every format SGFFile reads), save and save as
 * (SGF). The pane shows the first game of the file.
 */
public class FileOperations
{
	static final String LAST_DIR = "alromex.gui.lastDirectory";

	private final EditingPane pane;
	private SGFFile file;
	private final HashMap<String, ActionBase> actions = new HashMap<String, ActionBase>();

	public FileOperations( EditingPane pane)
	{
		this.pane = pane;
		addAction( new ActionBase( "NEW_FILE")
		{
			@Override
			public void doIt( ActionEvent e)
			{
				if( checkSaved())
					setSGFFile( new SGFFile());
			}
		});
		addAction( new ActionBase( "OPEN_FILE")
		{
			@Override
			public void doIt( ActionEvent e)
			{
				File f = checkSaved() ? chooseFile( true) : null;
				if( f != null)
					openFile( f);
			}
		});
		addAction( new ActionBase( "SAVE_FILE")
		{
			@Override
			public void doIt( ActionEvent e)
			{
				saveFile();
			}
		});
		addAction( new ActionBase( "SAVE_FILE_AS")
		{
			@Override
			public void doIt( ActionEvent e)
			{
				saveFileAs();
			}
		});
		setSGFFile( new SGFFile());
	}

	private void addAction( ActionBase act)
	{
		actions.put( act.getName(), act);
	}

	public ActionBase getAction( String name)
	{
		return actions.get( name);
	}

	public SGFFile getSGFFile()
	{
		return file;
	}

	/** Shows the file's first game. */
	public void setSGFFile( SGFFile f)
	{
		file = f;
		pane.setCurrentGame( f.getGame( 0));
		updateTitle();
	}

	private void updateTitle()
	{
		// The window title names the file.
		Frame fr = pane.getGameView().getParent();
		if( fr != null)
			fr.setTitle( (file.getFile() != null ? file.getFile().getName() + " - " : "") + GuiUtil.name);
	}

	/** Reads f; a file that cannot be read is reported and the current file stays. */
	public boolean openFile( File f)
	{
		try
		{
			setSGFFile( new SGFFile( f));
			return true;
		}
		catch( IOException | SGFReadError ex)
		{
			showFileReadError( pane, f, ex);
			return false;
		}
	}

	/** Writes the file where it was read from; a file without an SGF location asks for one. */
	public boolean saveFile()
	{
		file.commitChanges();
		try
		{
			if( !file.writeFile())
				return saveFileAs();
			file.setModified( false);
			return true;
		}
		catch( IOException ex)
		{
			showFileWriteError( file.getFile(), ex);
			return false;
		}
	}

	public boolean saveFileAs()
	{
		File f = chooseFile( false);
		return f != null && saveFile( f);
	}

	/** Writes the file as SGF to f, which becomes its location. */
	public boolean saveFile( File f)
	{
		file.commitChanges();
		try
		{
			file.writeFile( f, true);
			updateTitle();
			return true;
		}
		catch( IOException ex)
		{
			showFileWriteError( f, ex);
			return false;
		}
	}

	/** Asks to save a changed file; false when the user cancels or the save fails. */
	public boolean checkSaved()
	{
		// Text still being typed in the panels is a change too.
		file.commitChanges();
		if( !file.isModified())
			return true;
		int res = JOptionPane.showConfirmDialog( pane, Utilities.getString( "FILE_SAVE_CHANGED"),
			GuiUtil.name, JOptionPane.YES_NO_CANCEL_OPTION);
		return res == JOptionPane.NO_OPTION || res == JOptionPane.YES_OPTION && saveFile();
	}

	private File chooseFile( boolean open)
	{
		UserSettings set = UserSettings.getSettings();
		JFileChooser fc = new JFileChooser( set.getString( LAST_DIR, null));
		fc.setFileFilter( open ? new FileNameExtensionFilter( SGFFile.EXTENSIONS_LIST_ALL,
			"sgf", "gw2", "mfg", "ugi", "ngf", "gib") : new FileNameExtensionFilter( "*.sgf", "sgf"));
		int res = open ? fc.showOpenDialog( pane) : fc.showSaveDialog( pane);
		if( res != JFileChooser.APPROVE_OPTION)
			return null;
		File f = fc.getSelectedFile();
		set.setString( LAST_DIR, f.getParent());
		// A name without an extension is saved as SGF.
		if( !open && !f.getName().contains( "."))
			f = new File( f.getPath() + ".sgf");
		return f;
	}

	public static void showFileReadError( Component parent, File file, Exception ex)
	{
		JOptionPane.showMessageDialog( parent, MessageFormat.format( Utilities.getString( "FILE_READ_ERROR"),
			file, ex.getMessage()), GuiUtil.name, JOptionPane.ERROR_MESSAGE);
	}

	private void showFileWriteError( File f, Exception ex)
	{
		JOptionPane.showMessageDialog( pane, MessageFormat.format( Utilities.getString( "FILE_WRITE_ERROR"),
			f, ex.getMessage()), GuiUtil.name, JOptionPane.ERROR_MESSAGE);
	}
}
