/*
 * Holds one segment from start to end with a dimmed flag; ordering compares start only, while end
 * and dimmed stay mutable.
 */
package net.alromex.sgf.util;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@ToString
public class BoardLineSegment implements Comparable<BoardLineSegment> {
	@Getter
	final double start;
	@Getter
	double end;
	@Getter
	boolean dimmed;
	
	@Override
	public int compareTo(BoardLineSegment other) {
		return Double.compare(start,other.start);
	}
}
