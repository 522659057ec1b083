/*
 * Builds a transparent title row with the label filling the center and the edit and delete buttons
 * packed to the right. Owners fetch the three components through the getters to set the text and
 * icon and to attach their actions, since the panel wires no listeners itself.
 */
package alromex.gui.editor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Title line of a property panel: the title with its icon, and the edit and delete buttons.
 */
public class PropertyTitlePanel extends JPanel
{
	private final JLabel titleLabel = new JLabel();
	private final JButton editButton = new JButton(EditUtil.getString("PE_EDIT"));
	private final JButton deleteButton = new JButton(EditUtil.getString("PE_DELETE"));

	public PropertyTitlePanel()
	{
		setOpaque(false);
		setLayout(new BorderLayout());
		add(titleLabel, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		buttons.setOpaque(false);
		// Both buttons get a 2 pixel margin at each side and take no focus on click, so clicking
		// them leaves keyboard focus where it was.
		for (JButton b : new JButton[] { editButton, deleteButton })
		{
			b.setMargin(new Insets(0, 2, 0, 2));
			b.setRequestFocusEnabled(false);
			buttons.add(b);
		}
		add(buttons, BorderLayout.EAST);
	}

	public JLabel getTitleLabel()
	{
		return titleLabel;
	}

	public JButton getEditButton()
	{
		return editButton;
	}

	public JButton getDeleteButton()
	{
		return deleteButton;
	}
}
