package net.alromex.sgf.selection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Location;
import net.alromex.sgf.view.BoardTransform;

/**
 * What the user has selected: a range of sibling locations in the game tree, an area of board
 * points and the board objects taken from them. Changes are announced only by
 * fireUserSelectionModified.
 */
public class UserSelection {
	private Location locationParent;
	/** Range of children of locationParent, end exclusive. */
	private int locationStart, locationEnd;
	private BoardArea area;
	private List<BoardObject> objects;
	private boolean automaticSelection;
	private boolean largeSelections;
	private final List<UserSelectionListener> listeners = new CopyOnWriteArrayList<>();

	/**
	 * Clears the selection; the location range becomes loc alone, or nothing when loc is null.
	 */
	public void clearSelection(Location loc) {
		clearBoardSelection();
		locationParent = null;
		locationStart = locationEnd = 0;
		if (loc != null && loc.getParent() != null) {
			setLocationSelection(loc.getParent(), loc.getParent().getIndex(loc), loc.getParent().getIndex(loc));
		}
	}

	/**
	 * Clears the board area and objects.
	 */
	public void clearBoardSelection() {
		area = null;
		objects = null;
	}

	/**
	 * Selects the children start to end (both included, in either order) of parent.
	 */
	public void setLocationSelection(Location parent, int start, int end) {
		locationParent = parent;
		locationStart = Math.min(start, end);
		locationEnd = Math.max(start, end) + 1;
	}

	public Location getLocationParent() {
		return locationParent;
	}

	public int getLocationStart() {
		return locationStart;
	}

	/**
	 * End of the location range, exclusive.
	 */
	public int getLocationEnd() {
		return locationEnd;
	}

	public ArrayList<Location> getLocations() {
		ArrayList<Location> l = new ArrayList<>();
		for (int i = locationStart; locationParent != null && i < locationEnd; i++) {
			l.add(locationParent.getChildAt(i));
		}
		return l;
	}

	public Set<Location> getLocationSet() {
		return new HashSet<>(getLocations());
	}

	/**
	 * Whether the location is in the range or below a location in it.
	 */
	public boolean isLocationInsideSelection(Location l) {
		for (; l != null && locationParent != null; l = l.getParent()) {
			if (l.getParent() == locationParent) {
				int i = locationParent.getIndex(l);
				return i >= locationStart && i < locationEnd;
			}
		}
		return false;
	}

	/**
	 * Drops deleted locations: the range is cleared when it or its parent is deleted.
	 */
	public void deleteNodes(Collection<? extends Location> deleted) {
		for (Location l : deleted) {
			if (l == locationParent || isLocationInsideSelection(l)) {
				locationParent = null;
				locationStart = locationEnd = 0;
			}
		}
		deleteDeletedBoardObjects();
	}

	/**
	 * Drops objects that no longer belong to a node.
	 */
	public void deleteDeletedBoardObjects() {
		if (objects != null) {
			objects.removeIf(o -> o.getNode() == null);
		}
	}

	public List<BoardObject> getObjects() {
		return objects;
	}

	/**
	 * Selected objects of the given types (BoardObject.getType names); a null filter gives all of
	 * them when nullAll is set and none otherwise.
	 */
	public ArrayList<BoardObject> getObjects(String[] types, boolean nullAll) {
		ArrayList<BoardObject> res = new ArrayList<>();
		if (objects != null && (types != null || nullAll)) {
			for (BoardObject o : objects) {
				if (types == null || o.isOneOfTypes(types)) {
					res.add(o);
				}
			}
		}
		return res;
	}

	public void setObjects(List<BoardObject> objects) {
		this.objects = objects;
	}

	public BoardArea getArea() {
		return area;
	}

	/**
	 * The selected point; an area of another size when not exactly one point is selected.
	 */
	public BoardArea getPoint() {
		return area != null ? area : new ComplexArea(new ArrayList<>());
	}

	/**
	 * Adds the area to the selected area, or, when all of it is selected already, takes it out.
	 * A single point is toggled that way even inside a larger selection.
	 *
	 * @return whether the area was added
	 */
	public boolean merge(BoardArea add, boolean single) {
		Set<BoardPosition> pts = new HashSet<>(area != null ? area.getPointSet() : new ArrayList<>());
		boolean adding = !pts.containsAll(add.getPointSet());
		if (adding) {
			pts.addAll(add.getPointSet());
		} else {
			pts.removeAll(add.getPointSet());
		}
		area = pts.isEmpty() ? null : new ComplexArea(pts);
		return adding;
	}

	/**
	 * Moves the selected area with the transform; points falling off the board are dropped.
	 */
	public void moveSelection(BoardTransform trans, GameConf conf) {
		if (area == null) {
			return;
		}
		List<BoardPosition> pts = new ArrayList<>();
		for (BoardPosition p : area.getPointSet()) {
			pts.add(p.transform(trans, conf));
		}
		area = new ComplexArea(pts);
	}

	public boolean isAutomaticSelection() {
		return automaticSelection;
	}

	public void setAutomaticSelection(boolean automaticSelection) {
		this.automaticSelection = automaticSelection;
	}

	/**
	 * Whether small board areas count as user selections too.
	 */
	public boolean isLargeSelections() {
		return largeSelections;
	}

	public void addUserSelectionListener(UserSelectionListener l) {
		listeners.add(l);
	}

	public void removeUserSelectionListener(UserSelectionListener l) {
		listeners.remove(l);
	}

	public void fireUserSelectionModified() {
		UserSelectionEvent evt = new UserSelectionEvent(this);
		for (UserSelectionListener l : listeners) {
			l.selectionModified(evt);
		}
	}
}
