package net.alromex.sgf.view;

import java.util.LinkedHashMap;
import java.util.Set;

import lombok.Data;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;

@Data
public class BoardExtra {


	/**
	 * Cleared to null by clear().
	 */
	private BoardArea points;
	private BoardArea areas;
	
	private Set<BoardObject> selected;
	
	private Set<BoardPosition> marks;

	/**
	 * Per-position copies that override the diagram's items. Keeps insertion order.
	 */
	private LinkedHashMap<BoardPosition, BoardItem> items;
	
	/**
	 * Create item for a specific position. Copy is created if
	 * it does not already exists.
	 * @param diagram
	 */
	public BoardItem createItem(Diagram diagram, BoardPosition pos) {
		// The assert fires only with assertions on. Without them, positions off the board return
		// null.
		assert pos.isBoard();
		if(!pos.isBoard()) return null;
		if(items == null) {
			items = new LinkedHashMap<>();
		}
		BoardItem item = items.get(pos);
		if(item == null) {
			// Copy-on-write: the diagram's own item is cloned, so edits here leave the diagram
			// unchanged.
			item = diagram.getBoard()[pos.getX()][pos.getY()].clone();
			items.put(pos, item);
		}
		return item;
	}

	/**
	 * Get item for a specific position. It can be from diagram original
	 * if content is not otherwise altered.
	 * @param diagram
	 */
	public BoardItem getItem(Diagram diagram, BoardPosition pos) {
		if(items != null) {
			BoardItem item = items.get(pos);
			if(item != null) return item;
		}
		return diagram.getBoard()[pos.getX()][pos.getY()];
	}

	/**
	 * Get item for a specific position. It can be from diagram original
	 * if content is not otherwise altered.
	 * @param diagram 
	 * @param x
	 * @param y
	 */
	public BoardItem getItem(Diagram diagram, int x, int y) {
		return getItem(diagram,BoardPosition.getPosition(x, y));
	}

	public boolean hasContent(BoardPosition pos) {
		return items != null && items.containsKey(pos);
	}
	
	/**
	 * Sets are emptied in place rather than replaced, so holders of these instances see the
	 * change.
	 */
	public void clear() {
		points = null;
		areas = null;
		if(selected != null) {
			selected.clear();
		}
		if(marks != null) {
			marks.clear();
		}
		if(items != null) {
			items.clear();
		}
	}
	
	/**
	 * Returns -9999999 when no position has an evaluation with a score.
	 */
	public float getBestScoreForColor(Diagram diagram) {
		float bestScoreForColor = -9999999;
		for(int cx=0;cx<diagram.getXSize();cx++) {
			for(int cy=0;cy<diagram.getYSize();cy++) {
				BoardItem item = getItem(diagram,BoardPosition.getPosition(cx, cy));
				PositionEvaluation posEval = item.getEvaluation();
				if(posEval != null) {
					Float score = posEval.getScoreForColor();
					if(score != null) {
						if(score > bestScoreForColor) {
							bestScoreForColor = score;
						}
					}
				}
			}
		}
		return bestScoreForColor;
	}
}
