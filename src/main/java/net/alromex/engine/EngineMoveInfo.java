/*
 * Carries one engine move together with its legal points, preferred hints, tree-search estimates
 * and engine state, and converts that state to and from a flat "key=value;" string. The string
 * constructor and setStateString both go through parseStateString, so null text, empty text and an
 * empty state all come back as a null state.
 */
package net.alromex.engine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.board.BoardMove;

public class EngineMoveInfo {
	public static final String ENGINE_DYNKOMI = "Dynkomi";

	public BoardMove move;
	public EngineState lastState;

	public EngineMoveInfo() { }
	public EngineMoveInfo(BoardMove m){
		move = m;
	}
	public EngineMoveInfo(BoardMove m, ArrayList<BoardPosition> leg) {
		move = m;
		legal = leg;
	}
	public EngineMoveInfo(BoardMove m, EngineState ls, ArrayList<BoardPosition> leg, ArrayList<BoardPosition> h) {
		move = m;
		lastState = ls;
		legal = leg;
		hints = h;
	}
	public EngineMoveInfo(BoardMove m, String ls, ArrayList<BoardPosition> leg, ArrayList<BoardPosition> h) {
		move = m;
		setStateString(ls);
		legal = leg;
		hints = h;
	}
	
	/** list of legal moves */
	public ArrayList<BoardPosition> legal;
	
	/** list of good plays if different from legal */
	public ArrayList<BoardPosition> hints;
	
	/** info for scoring tree search */
	public Collection<MoveEstimate> treeData;
	
	/** state as "key=value;" pairs, or null when there is no state */
	public String getStateString() {
		// An empty state gives null rather than "", which parseStateString turns back into a null
		// state.
		if ( lastState == null || lastState.isEmpty() ) {
			return null;
		}
		else {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> s : lastState.entrySet() ) {
				sb.append(s.getKey()); sb.append("=");
				sb.append(s.getValue()); sb.append(";");
			}
			return sb.toString();
		}
	}
	/**
	 * Splits on every = and ; and pairs the pieces in order, so "a=1;b=2;" gives a=1 and b=2
	 * because String.split drops the trailing empty piece. The ct < length - 1 bound drops a last
	 * key that has no value. Keys and values must not contain = or ;, since both act as
	 * separators.
	 */
	public static EngineState parseStateString(String s) {
		if ( s == null || s.length() == 0 ) {
			return null;
		}
		else {
			EngineState state = new EngineState();
			String [] vals = s.split("[\\=\\;]");
			for (int ct = 0; ct < vals.length - 1; ct+=2) {
				state.put(vals[ct], vals[ct+1]);
			}
			return state;
		}
	}
	public void setStateString(String s) {
		lastState = parseStateString(s);
	}
}
