/*
 * Does the same range removal and dimming as BoardLine, but over a list kept in start order, in
 * one linear scan that patches each overlapping segment in place.
 */
package net.alromex.sgf.util;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

@ToString
public class BoardLineSimple {
	@Getter
	private List<BoardLineSegment> segmenets = new ArrayList<BoardLineSegment>(20);
	
	
	public void init(double from, double to) {
		segmenets.clear();
		segmenets.add(new BoardLineSegment(from, to, false));
	}
	
	public void removeRange(double from, double to) {
		for(int ct=0;ct<segmenets.size();ct++){
			BoardLineSegment seg = segmenets.get(ct);
			// Open overlap test: a segment that only touches the range at an end is skipped, which
			// is also why pieces inserted at ct+1 are not split again.
			if(from <seg.end && to > seg.start) {
				if(from <= seg.start && to >= seg.end) {
					// remove every
					segmenets.remove(ct);
					// Step back so the segment shifted into this index is checked.
					ct--;
				} else if(from > seg.start && to >= seg.end) {
					// after
					segmenets.get(ct).end = from;
				} else if(from <= seg.start && to < seg.end) {
					// before: move start
					segmenets.set(ct, new BoardLineSegment(to,seg.end,seg.dimmed));
				} else {
					// in between: split
					segmenets.add(ct+1, new BoardLineSegment(to,seg.end,seg.dimmed));
					seg.end = from;
				}
			}
		}
	}
	
	public void setDimmed(double from, double to, boolean dimmed) {
		for(int ct=0;ct<segmenets.size();ct++){
			BoardLineSegment seg = segmenets.get(ct);
			if(from <seg.end && to > seg.start) {
				if(seg.dimmed != dimmed) {
					if(from <= seg.start && to >= seg.end) {
						// set every
						seg.dimmed = dimmed;
					} else if(from > seg.start && to >= seg.end) {
						// after
						segmenets.add(ct+1,new BoardLineSegment(from, seg.end, dimmed));
						seg.end = from;
					} else if(from <= seg.start && to < seg.end) {
						// before: move start
						segmenets.add(ct+1,new BoardLineSegment(to,seg.end,seg.dimmed));
						seg.dimmed = dimmed;
						seg.end = to;
					} else {
						// in between: split
						segmenets.add(ct+1,new BoardLineSegment(to,seg.end,seg.dimmed));
						// Inserted second at ct+1 so it lands before the remainder; e.g. [0,10]
						// with (3,6) becomes [0,3],[3,6],[6,10].
						segmenets.add(ct+1,new BoardLineSegment(from, to, dimmed));
						seg.end = from;
					}
				}
			}
		}
	}
}
