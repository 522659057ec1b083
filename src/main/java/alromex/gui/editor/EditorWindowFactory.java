package alromex.gui.editor;

import alromex.gui.GameView;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.FamilyFigure;
import net.alromex.sgf.property.ValueFigure;

/**
 * Decides per property family how its panel looks and which editor edits it.
 */
public class EditorWindowFactory
{
	private static final EditorWindowFactory factory = new EditorWindowFactory();

	public static EditorWindowFactory getEditorWindowFactory()
	{
		return factory;
	}

	/** Every property can be deleted. */
	public boolean showDeleteButton(FamilyDef family)
	{
		return true;
	}

	/** The diagram start has an edit dialog: its title. */
	public boolean showEditButton(FamilyDef family)
	{
		return family == FamilyFigure.getFamilyFigure();
	}

	public boolean allowTableEdit(FamilyDef family)
	{
		return false;
	}

	/** Icon shown as the panel title; null keeps the text title. */
	public ImageIcon getEditIcon(GameView view, FamilyDef family, FamilyValue val)
	{
		return null;
	}

	/** Title of the panel for the value; null keeps the title set on the panel. */
	public String getTitle(FamilyDef family, FamilyValue val)
	{
		return null;
	}

	/**
	 * Asks for the diagram title of the figure value and writes it through the game editor.
	 */
	public void editProperty(GameView view, Node node, FamilyDef family, FamilyValue val)
	{
		if ( !(val instanceof ValueFigure) )
		{
			return;
		}
		String txt = JOptionPane.showInputDialog(view.getParent(), EditUtil.getString("PE_DIAGRAM"),
			((ValueFigure) val).getDiagramTitle());
		if ( txt == null )
		{
			return;
		}
		GameEditor editor = view.getGame().getGameEditor(node);
		try
		{
			editor.editPropertyEditStart(node);
			((ValueFigure) val).setDiagramTitle(txt);
			editor.editPropertyChange(node, val);
		}
		finally
		{
			editor.commit();
		}
	}
}
