package alromex.gui.editField;

import java.util.EventObject;

/**
 * An edit field whose changed text is to be saved.
 */
public class EditSaveEvent extends EventObject
{
	public EditSaveEvent(EditSGFField source)
	{
		super(source);
	}

	public EditSGFField getEditField()
	{
		return (EditSGFField) getSource();
	}
}
