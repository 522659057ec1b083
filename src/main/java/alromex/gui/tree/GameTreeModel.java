package alromex.gui.tree;

import java.util.ArrayList;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameTreeChangeEvent;
import net.alromex.sgf.Location;

/**
 * Tree model of a game: every location is a tree node, a variation's children are its nodes and a
 * node's children are the variations branching after it. Subclasses may show several locations
 * in one row: getRowLocation maps a location to the tree node of its row.
 */
public class GameTreeModel implements TreeModel
{
	protected final Game game;
	private final EventListenerList listeners = new EventListenerList();

	public GameTreeModel(Game g)
	{
		game = g;
	}

	public Location getRootLocation()
	{
		return game.getRoot();
	}

	public Object getRoot()
	{
		return getRootLocation();
	}

	/** The tree node of the row that shows loc. */
	public Location getRowLocation(Location loc)
	{
		return loc;
	}

	/** The parent tree node of a row location, null for the root. */
	protected Location getTreeParent(Location row)
	{
		return row == getRootLocation() ? null : row.getParent();
	}

	public Object getChild(Object parent, int index)
	{
		return ((Location) parent).getChildAt(index);
	}

	public int getChildCount(Object parent)
	{
		return ((Location) parent).getChildCount();
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		return ((Location) parent).getIndex((Location) child);
	}

	public boolean isLeaf(Object node)
	{
		return getChildCount(node) == 0;
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}

	/** Path from the root to the row of loc; the root path when loc is no longer in the tree. */
	public TreePath getPath(Location loc)
	{
		ArrayList<Object> path = new ArrayList<Object>();
		for (Location l = getRowLocation(loc); l != null; l = getTreeParent(l))
		{
			path.add(0, l);
		}
		if ( path.isEmpty() || path.get(0) != getRootLocation() )
		{
			return new TreePath(getRootLocation());
		}
		return new TreePath(path.toArray());
	}

	/** Repaints the row of loc; the root (or a location out of the tree) repaints every row. */
	public void nodesChanged(Location loc)
	{
		Location row = getRowLocation(loc);
		Location parent = row != null ? getTreeParent(row) : null;
		if ( parent == null )
		{
			fireChanged(getRootLocation());
			return;
		}
		int inx = getIndexOfChild(parent, row);
		// A location of another game has no row here.
		if ( inx < 0 )
		{
			return;
		}
		fire(new TreeModelEvent(this, getPath(parent), new int[] { inx }, new Object[] { row }), false);
	}

	/** Repaints every row below row. */
	private void fireChanged(Location row)
	{
		int count = getChildCount(row);
		if ( count == 0 )
		{
			return;
		}
		int index[] = new int[count];
		Object child[] = new Object[count];
		for (int ct = 0; ct < count; ct++)
		{
			index[ct] = ct;
			child[ct] = getChild(row, ct);
		}
		fire(new TreeModelEvent(this, getPath(row), index, child), false);
		for (Object c : child)
		{
			fireChanged((Location) c);
		}
	}

	public void gameModified(GameChangeEvent evt)
	{
		for (Location l : evt.getModifiedLocation())
		{
			nodesChanged(l);
		}
	}

	/** The rows below the changed location are built again. */
	public void gameTreeModified(GameTreeChangeEvent evt)
	{
		Location p = evt.getParent();
		fire(new TreeModelEvent(this, p != null ? getPath(p) : new TreePath(getRootLocation())), true);
	}

	private void fire(TreeModelEvent e, boolean structure)
	{
		for (TreeModelListener l : listeners.getListeners(TreeModelListener.class))
		{
			if ( structure )
			{
				l.treeStructureChanged(e);
			}
			else
			{
				l.treeNodesChanged(e);
			}
		}
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		listeners.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		listeners.remove(TreeModelListener.class, l);
	}
}
