package alromex.gui.editor;

import alromex.gui.Utilities;

/**
 * Helpers of the editing panels.
 */
public class EditUtil
{
	/** Text of key in the EditText bundle. */
	public static String getString(String key)
	{
		return Utilities.getString("alromex/text/EditText", key);
	}
}
