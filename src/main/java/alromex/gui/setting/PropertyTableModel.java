package alromex.gui.setting;

import alromex.gui.GameView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Node;

/**
 * The SGF properties of one family's value on a node: property id in column 0, its values in
 * column 1.
 */
public class PropertyTableModel extends AbstractTableModel
{
	private final FamilyDef family;
	private Set<String> excluded = Collections.emptySet();
	private Node node;
	private FamilyValue value;
	private final List<String[]> rows = new ArrayList<String[]>();

	/** editable: cells may be edited; no family allows that yet, so the table is read only. */
	public PropertyTableModel(FamilyDef family, boolean editable)
	{
		this.family = family;
	}

	/** Property ids that are not shown. */
	public void setExcluded(Set<String> exclude)
	{
		excluded = exclude;
	}

	public Node getNode()
	{
		return node;
	}

	public FamilyValue getValue()
	{
		return value;
	}

	/** Reloads the rows from the family's value on node (none when node is null). */
	public void updateTable(GameView view, Node n)
	{
		node = n;
		value = n != null ? n.getFamilyValue(family) : null;
		rows.clear();
		if ( value != null )
		{
			LinkedHashMap<String, List<String>> out = new LinkedHashMap<String, List<String>>();
			family.writeValue(view.getGame(), value, out);
			for (Map.Entry<String, List<String>> e : out.entrySet())
			{
				if ( !excluded.contains(e.getKey()) )
				{
					rows.add(new String[] { e.getKey(), String.join(", ", e.getValue()) });
				}
			}
		}
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public int getColumnCount()
	{
		return 2;
	}

	public Object getValueAt(int row, int col)
	{
		return rows.get(row)[col];
	}
}
