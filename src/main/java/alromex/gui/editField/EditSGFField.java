package alromex.gui.editField;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.Format;
import java.text.ParseException;

import javax.swing.JTextField;

/**
 * Text field for one SGF property. The text set from the game is kept; when editing stops (focus
 * lost, stop-edit) a changed text is handed to the EditSaveListeners.
 */
public class EditSGFField extends JTextField
{
	private String sgfId;
	private String savedText = "";
	private String sizeModel;
	private Format format;

	public EditSGFField()
	{
		addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e)
			{
				stopEditing();
			}
		});
	}

	public String getSgfId()
	{
		return sgfId;
	}

	public void setSgfId(String id)
	{
		sgfId = id;
	}

	/** Format that the text is put through before it is written; null writes it as typed. */
	public void setFormat(Format f)
	{
		format = f;
	}

	/** Sample text whose width is the field's minimum width. */
	public void setSizeModel(String model)
	{
		sizeModel = model;
	}

	@Override
	public Dimension getMinimumSize()
	{
		Dimension d = super.getMinimumSize();
		if ( sizeModel != null )
		{
			Insets in = getInsets();
			d.width = getFontMetrics(getFont()).stringWidth(sizeModel) + in.left + in.right + 2;
		}
		return d;
	}

	/** Shows a text of the game; it counts as saved. */
	@Override
	public void setText(String t)
	{
		savedText = t != null ? t : "";
		super.setText(savedText);
	}

	/** The text as written into the SGF property. */
	public String getIoText()
	{
		String t = getText().trim();
		if ( format != null )
		{
			try
			{
				t = format.format(format.parseObject(t));
			}
			catch (ParseException e)
			{
			}
		}
		return t;
	}

	/** Saves a changed text through the listeners. */
	public void stopEditing()
	{
		if ( !isEnabled() || getText().equals(savedText) )
		{
			return;
		}
		savedText = getText();
		EditSaveEvent evt = new EditSaveEvent(this);
		for (EditSaveListener l : listenerList.getListeners(EditSaveListener.class))
		{
			l.saveEditing(evt);
		}
	}

	public void addEditSaveListener(EditSaveListener l)
	{
		listenerList.add(EditSaveListener.class, l);
	}

	public void removeEditSaveListener(EditSaveListener l)
	{
		listenerList.remove(EditSaveListener.class, l);
	}
}
