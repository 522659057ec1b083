/*
 * Holds what one search reports: the playout count, resign and pass verdicts, score statistics and
 * an ownership value for each point. getTerritoryEstimate turns the ownership values into
 * territory: empty points where the two sides' estimates meet become dame, and stones lying inside
 * their own colour's area are reported as 0.
 */
package net.alromex.engine.go;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.view.Diagram;

public class BestMoveSearchResult {
	private int iterations;
	private final HashMap<BoardPosition, Double> owned = new HashMap<BoardPosition, Double>();
	private ScoreStat score;
	private boolean resign;
	private boolean canPass;
	
	public int getIterations() {
		return iterations;
	}
	public void setIterations(int iterations) {
		this.iterations = iterations;
	}
	public boolean isResign() {
		return resign;
	}
	public void setResign(boolean resign) {
		this.resign = resign;
	}
	public boolean isCanPass() {
		return canPass;
	}
	public void setCanPass(boolean canPass) {
		this.canPass = canPass;
	}
	public ScoreStat getScore() {
		return score;
	}
	public void setScore(ScoreStat score) {
		this.score = score;
	}
	public  double getOwned(BoardPosition pos) {
		Double own = owned.get(pos);
		// A point that was never set counts as 0, which falls inside plus or minus 0.4 and so
		// stays unowned.
		if ( own == null ) {
			return 0.0;
		}
		else {
			return own;
		}
	}
	public void setOwned(BoardPosition pos, double own) {
		owned.put(pos, own);
	}

	/**
	 * True only when the neighbour is owned by the other side. For owner 1, a neighbour of 2 gives
	 * true, while 0 or 1 gives false.
	 */
	private boolean ignore(int owner, int nb) {
		return nb != owner && nb != 0;
	}
	/** owner per position: 0 none or dame, 1 black, 2 white */
	public Map<BoardPosition, Integer> getTerritoryEstimate(Diagram d) {
		Map<BoardPosition, Integer> areas = new HashMap<BoardPosition, Integer>();
		int [][] owned = new int [d.getXSize()] [d.getYSize()];
		for ( Iterator<BoardPosition> iter = BoardPosition.iterateBoard(d, false); iter.hasNext(); ) {
			BoardPosition pos = iter.next();
			double e = getOwned(pos);
			if ( e < -0.4 ) {
				owned[pos.getX()][pos.getY()] = 2;
			}
			else if ( e > 0.4 ) {
				owned[pos.getX()][pos.getY()] = 1;
			}
		}
		
		HashSet<BoardPosition> dame = new HashSet<BoardPosition>();
		for ( int x = 0; x < d.getXSize(); x++) {
			for ( int y = 0; y < d.getYSize(); y++ ) {
				int move = d.getMoveColor(x, y);
				int owner = owned[x][y];
				// Only empty points that have an owner can become dame. The test reads owned
				// before any dame is removed, so two adjacent empty points owned by 1 and 2 both
				// become dame.
				if ( owner == 0 || move != 0 ) {
					continue;
				}
				boolean damePos = false;
				damePos |= x > 0  && 					  ignore(owner, owned[x-1][y]);
				damePos |= y > 0  && 					  ignore(owner, owned[x][y-1]);
				damePos |= x < d.getXSize() - 1 && ignore(owner, owned[x+1][y]);
				damePos |= y < d.getYSize() - 1 && ignore(owner, owned[x][y+1]);
				if ( damePos ) {
					dame.add(BoardPosition.getPosition(x, y));
				}
			}
		}
		for ( int x = 0; x < d.getXSize(); x++) {
			for ( int y = 0; y < d.getYSize(); y++ ) {
				BoardPosition pos = BoardPosition.getPosition(x, y);
				// A stone inside the other colour's area is reported as that colour's territory,
				// so a black stone in white's area gives 2. A stone inside its own colour's area
				// gives 0.
				int owner = dame.contains(pos) ? 0 : owned[x][y];
				int move = d.getMoveColor(pos);
				if ( owner == 2 && move != 2 ) {
					areas.put(pos, 2);
				}
				else if ( owner == 1 && move != 1 ) {
					areas.put(pos, 1);
				}
				else {
					areas.put(pos, 0);
				}
			}
		}
		return areas;
	}
}
