package alromex.gui.editor;

import alromex.gui.GameView;

import javax.swing.ImageIcon;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Node;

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

	/** No family has an edit dialog yet. */
	public boolean showEditButton(FamilyDef family)
	{
		return false;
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

	public void editProperty(GameView view, Node node, FamilyDef family, FamilyValue val)
	{
	}
}
