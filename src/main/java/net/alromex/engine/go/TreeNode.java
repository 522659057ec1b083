package net.alromex.engine.go;

import java.io.PrintStream;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;

/**
 * Node of the search tree: the move pos (a board index, or PlayoutBoard.PASS) that color played
 * into it, visits v and wins w for color, AMAF visits av and wins aw, and the sums of the squashed
 * scores. Children are indexed by board index. Only the search thread changes nodes; playout
 * threads read the parent's board, which is set before the node is made.
 */
public class TreeNode implements GameConf {
	/** AMAF visits at which AMAF and real visits weigh about the same. */
	static final float RAVE_EQUIV = 1000;

	final TreeNode parent;
	final int pos, color, size;
	int v, w, av, aw;
	float scoreWrappedSum, scoreWrappedSqrSum, amafWrappedSum, amafWrappedSqrSum;
	TreeNode[] children;
	OwnerStat ownerStat;
	/** Position of the node, set on the root and when the node is expanded. */
	PlayoutBoard cachedBoard;
	private boolean koPosition;

	public TreeNode(BestMoveSearch search, int pos, int color, TreeNode parent, PlayoutBoard board) {
		this.pos = pos;
		this.color = color;
		this.parent = parent;
		size = search.getSize();
		cachedBoard = board;
	}

	@Override
	public int getXSize() {
		return size;
	}

	@Override
	public int getYSize() {
		return size;
	}

	public void copyBoard(BestMoveSearch search, PlayoutBoard board) {
		if (parent == null) {
			board.copyFrom(cachedBoard);
		}
		else {
			board.copyFrom(parent.cachedBoard);
			board.makeMove(pos);
		}
	}

	public boolean isExpanded() {
		return children != null;
	}

	public boolean isPass() {
		return pos == PlayoutBoard.PASS;
	}

	/** Whether a ko is open in the node's position; known once the node is expanded. */
	public boolean isKoPosition() {
		return koPosition;
	}

	public BoardPosition getPosition() {
		return parent == null ? BoardPosition.PASS : parent.cachedBoard.getBoardPosition(pos);
	}

	/**
	 * Makes a child for each legal move and the pass; below the root moves that fill an own eye
	 * are left out, as in the playouts. board is the node's position, or null to build it.
	 */
	public void expand(BestMoveSearch search, PlayoutBoard board, boolean root) {
		if (board == null) {
			board = search.createPlayout();
			copyBoard(search, board);
		}
		cachedBoard = board;
		koPosition = board.koIdx != 0;
		int c = board.nextToPlay;
		TreeNode[] ch = new TreeNode[board.getArraySize()];
		for (short p : board.getSizeInfo().indexList) {
			if (board.isLegal(c, p) && (root || !board.isEyeFill(c, p))) {
				ch[p] = new TreeNode(search, p, c, this, null);
			}
		}
		ch[PlayoutBoard.PASS] = new TreeNode(search, PlayoutBoard.PASS, c, this, null);
		children = ch;
	}

	public float winRate() {
		return v == 0 ? 0 : (float) w / v;
	}

	public float wrappedScoreMean() {
		return v == 0 ? 0 : scoreWrappedSum / v;
	}

	public float wrappedScoreVariance() {
		float mean = wrappedScoreMean();
		return v == 0 ? 0 : scoreWrappedSqrSum / v - mean * mean;
	}

	/** Tree policy value: real and AMAF results mixed by their visits, plus exploration. */
	private float urgency(ResultScoring scoring, float explore, float logParent) {
		if (v + av == 0) {
			return 2;
		}
		float beta = av / (av + v + v * av / RAVE_EQUIV);
		float value = v == 0 ? 0 : scoring.value(color, winRate(), wrappedScoreMean());
		float amaf = av == 0 ? 0 : scoring.value(color, (float) aw / av, amafWrappedSum / av);
		return (1 - beta) * value + beta * amaf + explore * (float) Math.sqrt(logParent / (v + 1));
	}

	/** Child to descend into next, other than exclude unless it is the only one. */
	public TreeNode getUrgentChild(BestMoveSearch search, TreeNode exclude) {
		ResultScoring scoring = search.currentScoring();
		float explore = search.doConfigFloat(0), logParent = (float) Math.log(v + 1), bestValue = -1;
		TreeNode best = exclude;
		for (TreeNode ch : children) {
			if (ch != null && ch != exclude) {
				float value = ch.urgency(scoring, explore, logParent);
				if (value > bestValue) {
					best = ch;
					bestValue = value;
				}
			}
		}
		return best;
	}

	public TreeNode mostVisited() {
		TreeNode best = null;
		if (children != null) {
			for (TreeNode ch : children) {
				if (ch != null && (best == null || ch.v > best.v)) {
					best = ch;
				}
			}
		}
		return best;
	}

	/** Of the children with at least half the visits of the most visited, the best valued; null when unexpanded. */
	public TreeNode bestMove(BestMoveSearch search) {
		TreeNode most = mostVisited(), best = most;
		ResultScoring s = search.currentScoring();
		if (most != null) {
			for (TreeNode ch : children) {
				if (ch != null && 2 * ch.v >= most.v
						&& s.value(ch.color, ch.winRate(), ch.wrappedScoreMean()) > s.value(best.color, best.winRate(), best.wrappedScoreMean())) {
					best = ch;
				}
			}
		}
		return best;
	}

	/** Prints the node and, depth levels down, the children with more than a twentieth of its visits. */
	public void printNode(BestMoveSearch search, PrintStream out, String prefix, int depth) {
		out.printf("%s%-5s v %5d win %.3f amaf %5d/%.3f score %6.2f\n", prefix, getPosition().toGtpPos(this), v, winRate(), av,
				av == 0 ? 0 : (float) aw / av, wrappedScoreMean());
		if (depth > 0 && children != null) {
			for (TreeNode ch : children) {
				if (ch != null && ch.v * 20 > v) {
					ch.printNode(search, out, prefix + "  ", depth - 1);
				}
			}
		}
	}
}
