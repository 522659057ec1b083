/*
 * Strips the characters that aren't allowed from any text inserted into the field's document, so
 * typing and pasting both keep only digits, plus '.', '-' and '+' after setIntValueOnly(false).
 */
package alromex.gui.editField;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * SGF field that takes a number only: digits, and with non-integer values also sign and point.
 */
public class EditSGFNumberField extends EditSGFField
{
	private boolean intValueOnly = true;

	public EditSGFNumberField()
	{
		setDocument(new PlainDocument()
		{
			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
			{
				// The flag is read on each insert, so changing it leaves existing text alone;
				// pasting "-1.5" by default keeps "15".
				String allowed = intValueOnly ? "0123456789" : "0123456789.-+";
				StringBuilder sb = new StringBuilder();
				for (char ch : str.toCharArray())
				{
					if ( allowed.indexOf(ch) >= 0 )
					{
						sb.append(ch);
					}
				}
				super.insertString(offs, sb.toString(), a);
			}
		});
	}

	public void setIntValueOnly(boolean intOnly)
	{
		intValueOnly = intOnly;
	}
}
