/*
 * Splits a line into segments keyed by start in a sorted map, each with a dimmed flag; removeRange
 * and setDimmed first cut segments at the range ends with breakSegment, so whole segments can then
 * be dropped or flagged by key range.
 */
package net.alromex.sgf.util;

import java.util.Map;
import java.util.TreeMap;

public class BoardLine {

	private TreeMap<Double, BoardLineSegment> segments = new TreeMap<Double, BoardLineSegment>();
	
	public void init(double from, double to) {
		segments.clear();
		segments.put(from, new BoardLineSegment(from, to, false));
	}
	
	public void removeRange(double from, double to) {
		// break segments:
		breakSegment(from);
		breakSegment(to);
		// subMap includes from and excludes to: init(0,10) then removeRange(3,6) gives
		// [0,3],[3,6],[6,10] and drops only [3,6].
		segments.subMap(from, to).clear();
	}

	public void setDimmed(double from, double to, boolean dimmed) {
		BoardLineSegment startSeg = getSegment(from, false);
		if(startSeg != null && startSeg.dimmed != dimmed) {
			// beginning does not match
			breakSegment(from);
		}
		BoardLineSegment endSeg = getSegment(to, false);
		if(endSeg != null && endSeg.dimmed != dimmed) {
			// end does not match
			breakSegment(to);
		}
		// set boolean
		for(BoardLineSegment seg : segments.subMap(from, to).values()) {
			seg.dimmed = dimmed;
		}
	}
	
	void breakSegment(double to) {
		// Only a point strictly inside a segment splits it; a point on a segment edge or in a gap
		// changes nothing.
		BoardLineSegment oldSeg = getSegment(to, true);
		if(oldSeg != null) {
			addSegment(new BoardLineSegment(to, oldSeg.end, oldSeg.dimmed));
			oldSeg.end = to;
		}
		
	}

	void addSegment(BoardLineSegment seg) {
		segments.put(seg.start, seg);
	}

	BoardLineSegment getSegment(double val, boolean onlyInside) {
		Map.Entry<Double, BoardLineSegment> old = segments.floorEntry(val);
		if(old == null) return null;
		BoardLineSegment oldSeg = old.getValue();
		if(oldSeg.end < val) return null;
		if(onlyInside) {
			if(oldSeg.start == val || oldSeg.end == val) {
				return null;
			}
		}
		return oldSeg;
	}

}
