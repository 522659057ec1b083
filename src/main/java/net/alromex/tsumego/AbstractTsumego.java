/*
 * Provides the shared navigation and setup rules for a go problem session, acting on a
 * TsumegoState passed into each call. Going back pops the visit stack, and restarting resets it to
 * the start node; both hand the resulting node to the subclass's updatePhase. Continuation lookup
 * gathers candidate replies from a node and, when its comment carries position flag 1, from every
 * node whose diagram matches. Static helpers transform a whole game through a background editor,
 * optionally swapping colours and rewriting colour words in comments so the text still fits the
 * stones.
 */
package net.alromex.tsumego;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.GameCursor;

public abstract class AbstractTsumego extends TsumegoLogic {

	protected TsumegoMessageConvert msgConverter;
	/**
	 * Shared by all instances; rotateProblemRandom draws its transform value from it.
	 */
	protected static SecureRandom rnd = new SecureRandom();

	protected abstract void initProblem();
	protected abstract void initProblem(Node visibleStart);

	protected abstract void updatePhase(TsumegoState state, Node current);

	@Override
	public boolean canGoBack(TsumegoState state) {
		// A stack of size one holds only the start node, so going back needs at least one visited
		// node beyond it, and nothing is allowed before the problem has started.
		return state.getVisitStack().size() > 1
				&& state.getPhase() != TsumegoPhase.STARTING;
	}

	@Override
	public boolean canRestart(TsumegoState state) {
		return state.getVisitStack().size() > 1
				&& state.getPhase() != TsumegoPhase.STARTING;
	}

	@Override
	public boolean canFreeBrowse(@SuppressWarnings("unused") TsumegoState state) {
		return false;
	}

	@Override
	public boolean onlyValidMoves(@SuppressWarnings("unused") TsumegoState state) {
		return true;
	}

	protected void setPhase(TsumegoState state, TsumegoPhase phase) {
		state.setPhase(phase);
	}

	@Override
	public void startTsumego(TsumegoState state) {
		if(state.isStarting()) {
			setPhase(state, TsumegoPhase.ONGOING);
		}
	}

	@Override
	public boolean startFreeBrowse(TsumegoState state, boolean val) {
		// Returns false when free browsing is not allowed, which in this class is every call;
		// otherwise returns the requested value and changes phase only if it differs.
		if(!canFreeBrowse(state)) {
			return false;
		}

		if(state.isFreeBrowse() != val) {
			setPhase(state, val ? TsumegoPhase.FREE : TsumegoPhase.ONGOING);
		}

		return val;
	}

	@Override
	public boolean goBack(TsumegoState state) {
		if(!canGoBack(state)) {
			return false;
		}

		Node n = state.stackPop();
		if(n == null) {
			return false;
		}

		// Stepping back leaves solution display, except in free browse, so the user returns to
		// ordinary solving.
		if(!state.isFreeBrowse() && state.isShowCorrect()) {
			state.setShowingCorrect(false);
			setPhase(state, TsumegoPhase.ONGOING);
		}

		updatePhase(state, n);
		state.refreshLocation();
		return true;
	}

	@Override
	public boolean restartProblem(TsumegoState state) {
		if(!canRestart(state)) {
			return false;
		}

		if(state.isShowCorrect()) {
			state.setShowingCorrect(false);
		}

		// The phase is reset and derived from the start node before the stack is rebuilt from that
		// same node.
		setPhase(state, TsumegoPhase.ONGOING);
		updatePhase(state, getStartNode());
		state.restartStack(getStartNode());

		return true;
	}

	@Override
	public boolean showSolution(TsumegoState state, boolean val) {
		if(val) {
			// showedCorrect records that the solution was displayed at least once and is not
			// cleared when val is false.
			state.setShowedCorrect(true);
		}

		state.setShowingCorrect(val);
		return true;
	}

	protected LinkedHashMap<Node, BoardMove> findContinuations(
			GameCursor cursor, Node n) {
		// Insertion order keeps the node's own continuations first; nodes are keys, so one found
		// through several matching positions is kept once.
		LinkedHashMap<Node, BoardMove> cont = new LinkedHashMap<Node, BoardMove>();
		if(n == null) {
			return cont;
		}

		// d holds the target position once, while dIter is refilled for each node scanned.
		Diagram d = new Diagram();
		Diagram dIter = new Diagram();

		n.addContinuationMoves(cont);
		ValueComment vc = n.getValueComment();
		// Position flag 1: also collect continuations from every node showing the same position
		if(vc != null && (vc.getPositionFlags() & 1) != 0) {
			cursor.getSnapshotDiagramFor(d, n);
			Iterator<Location> iter = cursor.getGame().getReadingOrderIterator();
			while(iter.hasNext()) {
				Location loc = iter.next();

				if(!(loc instanceof Node)) {
					continue;
				}

				Node nn = (Node)loc;
				if(nn.getBoardMove() != null) {
					cursor.getSnapshotDiagramFor(dIter, nn);
					if(d.movesEqual(dIter)) {
						nn.addContinuationMoves(cont);
					}
				}
			}

		}

		return cont;
	}

	protected Node findSelectedContinuation(GameCursor cursor,
			Node node, int color, BoardPosition pos) {

		LinkedHashMap<Node, BoardMove> cont =
				findContinuations(cursor, node);

		// Returns the first continuation in insertion order whose move has the given colour and
		// position, or null.
		for(Node n : cont.keySet()) {
			BoardMove bm = n.getBoardMove();
			if(bm.getColor() == color && bm.getPosition() == pos) {
				return n;
			}
		}

		return null;
	}

	protected BoardArea determineVisibleArea(Game g, Variation variation) {
		BoardArea area = g.findUsedArea(variation, true);
		// findUsedArea may find no area, in which case null is returned unchanged.
		if(area != null) {
			area = g.adjustArea(area, 3, 1, 1, 0.135f);
		}

		return area;
	}

	static void rotateProblemRandom(Game g, boolean rotate,
			boolean colorSwap, boolean changeText) {
		rotateProblem(g, rotate, colorSwap, changeText, rnd.nextInt());
	}

	static void rotateProblem(Game g, boolean rotate,
			boolean colorSwap, boolean changeText, int affine) {
		// Bits 0 to 2 select rotation or reflection and bit 3 selects colour swap; for example 13
		// with rotate false becomes 8, and with colorSwap also false becomes 0.
		affine %= 16;
		if(!rotate) {
			affine  &= ~7;
		}

		if(!colorSwap) {
			affine  &= ~8;
		}

		BoardTransform trans = new BoardTransform(affine, g);
		GameEditor editor = g.getBackgroundEditor();
		// The finally block commits the editor even if an edit throws.
		try {
			// Comment text is rewritten only when the chosen transform swaps colours.
			if(changeText && (affine & 8) != 0) {
				replaceColor(g, editor);
			}

			editor.editMoveGame(trans);
		}
		finally {
			editor.commit();
		}
	}

	private static void replaceColor(Game g, GameEditor editor) {

		// Builds one alternation of all keys, such as ((white)|(black)|...), so each comment is
		// scanned once and a replaced word is never swapped back.
		StringBuilder patTxt = new StringBuilder("(");
		for(String k : AbstractTsumego.mapping.keySet()) {
			if(patTxt.length() > 1) {
				patTxt.append("|");
			}

			patTxt.append("(");
			patTxt.append(k);
			patTxt.append(")");
		}

		patTxt.append(")");
		Pattern pat = Pattern.compile(patTxt.toString());

		Iterator<Location> locIter = g.getReadingOrderIterator();
		while(locIter.hasNext()) {
			Location loc = locIter.next();

			if(!(loc instanceof Node)) {
				continue;
			}

			Node n = (Node)loc;
			String c = n.getComment();
			if(c == null || c.length() <= 0) {
				continue;
			}

			Matcher m = pat.matcher(c);
			StringBuffer sb = new StringBuffer();
			boolean found = false;
			while (m.find()) {
				// group(1) is the outer group, the whole matched key, used to look up its
				// counterpart.
				String rplcWith = AbstractTsumego.mapping.get(m.group(1));
				m.appendReplacement(sb, rplcWith);
				found = true;
			}

			m.appendTail(sb);

			// Comments without a match are left untouched and not passed to the editor.
			if(found) {
				ValueComment vc = n.getValueComment();
				editor.editProperty(n, vc);
				vc.setComment(sb.toString());
			}
		}
	}

	/**
	 * Each entry maps a colour term to its opposite, with both directions present, so one lookup
	 * serves either swap.
	 */
	private static final Map<String, String> mapping = new HashMap<String, String>();
	static {
		mapping.put("white", "black");
		mapping.put("White", "Black");
		mapping.put("black", "white");
		mapping.put("Black", "White");
		mapping.put("\u9ed1", "\u767d");
		mapping.put("\u767d", "\u9ed1");
		mapping.put("\u9ed1", "\u767d");
		mapping.put("\u767d", "\u9ed1");
		mapping.put("\ud751", "\ubc31");
		mapping.put("\ubc31", "\ud751");
	}
}
