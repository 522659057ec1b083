package alromex.gui.tree;

import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.Game;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;

/**
 * Game tree with one row per variation: the row shows all nodes of the variation, and its child
 * rows are the variations branching from those nodes, in node order. The hidden root holds the
 * game's main variation.
 */
public class FilterTreeModel extends GameTreeModel
{
	private final Variation top = new Variation();

	public FilterTreeModel(Game g)
	{
		super(g);
	}

	@Override
	public Location getRootLocation()
	{
		return top;
	}

	@Override
	public Location getRowLocation(Location loc)
	{
		if ( loc == null )
		{
			return top;
		}
		return loc instanceof Node ? loc.getParent() : loc;
	}

	@Override
	protected Location getTreeParent(Location row)
	{
		if ( row == top )
		{
			return null;
		}
		return row == game.getRoot() ? top : getRowLocation(row.getParent());
	}

	/** The variations branching from the nodes of row. */
	private List<Variation> getBranches(Object row)
	{
		ArrayList<Variation> res = new ArrayList<Variation>();
		if ( row == top )
		{
			res.add(game.getRoot());
			return res;
		}
		for (Node n : ((Variation) row).getNodes())
		{
			for (int ct = 0; ct < n.getChildCount(); ct++)
			{
				res.add(n.getChildAt(ct));
			}
		}
		return res;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		return getBranches(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent)
	{
		return getBranches(parent).size();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		return getBranches(parent).indexOf(child);
	}
}
