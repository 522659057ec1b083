/*
 * Paints a tree row as a strip of square cells, one per node of the row's variation, each as wide
 * as the configured move icon size. getTreeCellRendererComponent only records the nodes to paint,
 * and getPreferredSize, getLocationFromPoint and paint all read that list, so they describe the
 * row passed in last. Rows that are not variations get an empty list. The game view supplies the
 * selection and the current path, so without a view nothing is highlighted and every node is drawn
 * faint.
 */
package alromex.gui.tree;

import alromex.gui.GameView;
import alromex.gui.GuiSettings;
import alromex.gui.UserSettings;
import alromex.gui.view.BoardOptions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.view.DiagramCache;

/**
 * Paints one row of the game tree: the nodes of a variation side by side, moves as numbered
 * stones and other nodes as small squares. Selected nodes are highlighted; nodes off the current
 * path are drawn faint.
 */
public class NodeRenderer extends DefaultTreeCellRenderer
{
	private GameView gameView;
	private DiagramCache diagramSource;
	/**
	 * Nodes of the row being rendered, replaced on each getTreeCellRendererComponent call.
	 */
	private List<Node> nodes = Collections.emptyList();

	public void setGameView(GameView view)
	{
		gameView = view;
	}

	public void setDiagramSource(DiagramCache src)
	{
		diagramSource = src;
	}

	/** Clicks select nodes instead of opening and closing rows. */
	public void configureTree(JTree tree)
	{
		tree.setToggleClickCount(0);
	}

	/** Settings whose change repaints the tree. */
	public BoardOptions getBoardOptions()
	{
		return UserSettings.getSettings().getBoardOptions();
	}

	private int cellSize()
	{
		return GuiSettings.getGuiSettings().getMoveIconSize();
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
		boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		nodes = value instanceof Variation ? ((Variation) value).getNodes()
			: Collections.<Node>emptyList();
		setBackground(tree.getBackground());
		return this;
	}

	@Override
	public Dimension getPreferredSize()
	{
		// The height is one pixel more than the cell so that the selection fill of cs + 1 fits,
		// and an empty row still reserves one cell of width. For example, 3 nodes with 20 pixel
		// icons give 60 by 21.
		return new Dimension(Math.max(1, nodes.size()) * cellSize(), cellSize() + 1);
	}

	/** The node painted at x, y of the row, or null. */
	public Location getLocationFromPoint(int x, int y)
	{
		// Integer division maps x to a cell, so with 20 pixel cells x of 45 is cell 2. Negative x
		// is rejected separately because division rounds toward zero, and x of -5 would otherwise
		// give cell 0.
		int inx = x / cellSize();
		return x >= 0 && inx < nodes.size() ? nodes.get(inx) : null;
	}

	@Override
	public void paint(Graphics g0)
	{
		Graphics2D g = (Graphics2D) g0;
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		int cs = cellSize();
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		// Move numbers are drawn at 45 percent of the cell size.
		g.setFont(getFont().deriveFont(Font.PLAIN, cs * 0.45f));
		FontMetrics fm = g.getFontMetrics();
		Set<Location> selected = gameView != null ? gameView.getSelection().getLocationSet()
			: Collections.<Location>emptySet();
		for (int ct = 0; ct < nodes.size(); ct++)
		{
			Node n = nodes.get(ct);
			int x = ct * cs;
			if ( selected.contains(n) )
			{
				g.setColor(new Color(120, 160, 255));
				g.fillRect(x, 0, cs, cs + 1);
			}
			boolean inPath = gameView != null && gameView.isInCurrentPath(n);
			// Called before the node's move and its cached number are read below.
			n.checkCache();
			BoardMove m = n.getBoardMove();
			if ( m == null )
			{
				g.setColor(inPath ? Color.DARK_GRAY : Color.LIGHT_GRAY);
				g.drawRect(x + cs / 3, cs / 3, cs / 3, cs / 3);
				continue;
			}
			boolean black = m.getColor() == 1;
			// Black stones turn gray off the current path, while white stones keep a white fill
			// and only their outline turns gray.
			g.setColor(black ? (inPath ? Color.BLACK : Color.GRAY) : Color.WHITE);
			g.fillOval(x + 1, 1, cs - 2, cs - 2);
			g.setColor(inPath ? Color.BLACK : Color.GRAY);
			g.drawOval(x + 1, 1, cs - 2, cs - 2);
			String num = Integer.toString(m.getCachedNumber());
			g.setColor(black ? Color.WHITE : Color.BLACK);
			// The number is centered horizontally by its width, and vertically by placing half of
			// ascent minus descent below the cell's middle.
			g.drawString(num, x + (cs - fm.stringWidth(num)) / 2, (cs + fm.getAscent() - fm.getDescent()) / 2);
		}
	}
}
