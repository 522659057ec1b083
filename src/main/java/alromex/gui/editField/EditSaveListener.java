package alromex.gui.editField;

import java.util.EventListener;

/**
 * Told when an edit field's text is to be written into the game.
 */
public interface EditSaveListener extends EventListener
{
	void saveEditing(EditSaveEvent evt);
}
