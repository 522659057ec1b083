/*
 * Adds a title that counts territory points by color to the generic info panel. setTitle remembers
 * the plain title, and each updateData formats it with the counts of the current node's territory.
 * When the node has no territory value, the title stays as the superclass left it.
 */
package alromex.gui.editor;

import java.text.MessageFormat;

import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.property.ValueTerritory;

/**
 * Territory panel whose title counts the marked points of each color.
 */
public class TerritoryCountPanel extends GenericInfoPanel
{
	private String baseTitle = "";

	@Override
	public void setTitle(String txt)
	{
		baseTitle = txt;
		super.setTitle(txt);
	}

	@Override
	public boolean updateData()
	{
		boolean result = super.updateData();
		Node node = gameView != null ? gameView.getCurrentNode() : null;
		ValueTerritory val = node != null ? node.getValueTerritory() : null;
		if ( val != null )
		{
			int count[] = new int[3];
			for (BoardTerritory t : val.getObjects())
			{
				count[t.getColor()]++;
			}
			super.setTitle(MessageFormat.format(EditUtil.getString("TERRITORY_COUNT"), baseTitle,
				count[1], count[2]));
		}
		return result;
	}
}
