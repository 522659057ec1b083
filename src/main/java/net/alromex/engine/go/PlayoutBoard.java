package net.alromex.engine.go;

import static net.alromex.engine.go.BestMoveSearch.SCORE_DAME_LIMIT;
import static net.alromex.engine.go.BestMoveSearch.SCORE_MOVE_LIMIT;
import static net.alromex.engine.go.BestMoveSearch.SCORE_SEKI_LIMIT;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.GroupBoard.SizeInfo;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.util.FastRandom;

/**
 * Board for random playouts in GroupBoard's index layout (its SizeInfo), with GroupBoard's rules
 * of captures and simple ko; it plays no suicide. Groups are kept as the moves are played: each
 * stone knows its group's head and the next stone of the group, and the head holds the stone count
 * and the pseudo-liberties (one per stone and empty neighbour) with their sum and sum of squares,
 * so a group with a single liberty is found at once.
 */
public class PlayoutBoard implements GameConf {
	/** Index of a pass; index 0 stands for no move. Both lie in the border row. */
	public static final int PASS = 1;
	static final int PROB_CAPTURE = 0;
	static final int PROB_ESCAPE = 1;
	static final int PROB_SELF_ATARI = 2;

	private final PropParams params;
	private final int sx, sy, komi2;
	private final SizeInfo si;
	private final int[] dirs, diagonals;
	private final byte[] color;
	private final int[] head, next, stones, libs, libSum;
	private final long[] libSqr;
	/** Empty points, and for each empty point its place in that list. */
	private final int[] empty, emptyAt;
	private int emptyCount;
	int nextToPlay = 1;
	int opponentToPlay = 2;
	/** Point the color koColor may not play on now; 0 when there is no ko. */
	int koIdx, koColor;
	int lastMove, passes;
	private final FastRandom rnd = new FastRandom();

	public PlayoutBoard(BestMoveSearch search, int sx, int sy, int komi2) {
		params = search;
		this.sx = sx;
		this.sy = sy;
		this.komi2 = komi2;
		si = new SizeInfo(sx, sy);
		dirs = si.dirs;
		diagonals = new int[] { si.width + 1, si.width - 1, 1 - si.width, -1 - si.width };
		int n = (sy + 2) * si.width;
		color = new byte[n];
		head = new int[n];
		next = new int[n];
		stones = new int[n];
		libs = new int[n];
		libSum = new int[n];
		libSqr = new long[n];
		empty = new int[n];
		emptyAt = new int[n];
		Arrays.fill(color, (byte) -1);
		for (short i : si.indexList) {
			color[i] = 0;
		}
		validateAll();
	}

	@Override
	public int getXSize() {
		return sx;
	}

	@Override
	public int getYSize() {
		return sy;
	}

	public int getArraySize() {
		return color.length;
	}

	public SizeInfo getSizeInfo() {
		return si;
	}

	public int getIndex(int x, int y) {
		return si.getIndex(x, y);
	}

	public BoardPosition getIndexPos(int i) {
		return si.getIndexPos(i);
	}

	/** Position of a move index; the pass and no move give BoardPosition.PASS. */
	public BoardPosition getBoardPosition(int pos) {
		return pos <= PASS ? BoardPosition.PASS : getIndexPos(pos);
	}

	public int getMoveColor(BoardPosition pos) {
		return pos.isBoard() ? color[getIndex(pos.getX(), pos.getY())] : -1;
	}

	/** Takes over the stones, the side to play and the ko of a board of this size. */
	public void replayDiagram(GroupBoard gb) {
		for (int k = 0; k < si.indexList.length; k++) {
			color[si.indexList[k]] = (byte) gb.getMoveColor(si.posList.get(k));
		}
		nextToPlay = gb.getNextToPlay();
		opponentToPlay = 3 - nextToPlay;
		BoardPosition ko = gb.getKoPos();
		koIdx = ko == null ? 0 : getIndex(ko.getX(), ko.getY());
		koColor = nextToPlay;
		lastMove = 0;
		passes = 0;
	}

	/** Builds the groups and the empty points anew from the stones. */
	public void validateAll() {
		byte[] c = color.clone();
		emptyCount = 0;
		for (short i : si.indexList) {
			color[i] = 0;
			emptyAt[i] = emptyCount;
			empty[emptyCount++] = i;
		}
		for (short i : si.indexList) {
			if (c[i] > 0) {
				putStone(i, c[i]);
			}
		}
	}

	public void copyFrom(PlayoutBoard o) {
		System.arraycopy(o.color, 0, color, 0, color.length);
		System.arraycopy(o.head, 0, head, 0, head.length);
		System.arraycopy(o.next, 0, next, 0, next.length);
		System.arraycopy(o.stones, 0, stones, 0, stones.length);
		System.arraycopy(o.libs, 0, libs, 0, libs.length);
		System.arraycopy(o.libSum, 0, libSum, 0, libSum.length);
		System.arraycopy(o.libSqr, 0, libSqr, 0, libSqr.length);
		System.arraycopy(o.empty, 0, empty, 0, empty.length);
		System.arraycopy(o.emptyAt, 0, emptyAt, 0, emptyAt.length);
		emptyCount = o.emptyCount;
		nextToPlay = o.nextToPlay;
		opponentToPlay = o.opponentToPlay;
		koIdx = o.koIdx;
		koColor = o.koColor;
		lastMove = o.lastMove;
		passes = o.passes;
	}

	private void addLib(int g, int lib) {
		libs[g]++;
		libSum[g] += lib;
		libSqr[g] += lib * lib;
	}

	private void removeLib(int g, int lib) {
		libs[g]--;
		libSum[g] -= lib;
		libSqr[g] -= lib * lib;
	}

	/** Whether group g has exactly one liberty (counted once however many stones touch it). */
	boolean inAtari(int g) {
		return libs[g] > 0 && libs[g] * libSqr[g] == (long) libSum[g] * libSum[g];
	}

	private int liberty(int g) {
		return libSum[g] / libs[g];
	}

	private void putStone(int i, int c) {
		color[i] = (byte) c;
		int last = empty[--emptyCount];
		empty[emptyAt[i]] = last;
		emptyAt[last] = emptyAt[i];
		head[i] = i;
		next[i] = i;
		stones[i] = 1;
		libs[i] = libSum[i] = 0;
		libSqr[i] = 0;
		for (int d : dirs) {
			if (color[i + d] == 0) {
				addLib(i, i + d);
			}
			else if (color[i + d] > 0) {
				removeLib(head[i + d], i);
			}
		}
		for (int d : dirs) {
			if (color[i + d] == c && head[i + d] != head[i]) {
				merge(head[i], head[i + d]);
			}
		}
	}

	private void merge(int a, int b) {
		if (stones[a] < stones[b]) {
			int t = a;
			a = b;
			b = t;
		}
		int s = b;
		do {
			head[s] = a;
			s = next[s];
		} while (s != b);
		int t = next[a];
		next[a] = next[b];
		next[b] = t;
		stones[a] += stones[b];
		libs[a] += libs[b];
		libSum[a] += libSum[b];
		libSqr[a] += libSqr[b];
	}

	private void removeGroup(int g) {
		int s = g;
		do {
			color[s] = 0;
			emptyAt[s] = emptyCount;
			empty[emptyCount++] = s;
			for (int d : dirs) {
				if (color[s + d] > 0 && head[s + d] != g) {
					addLib(head[s + d], s);
				}
			}
			s = next[s];
		} while (s != g);
	}

	/** Plays a legal move (or PASS) for the side to play, with its captures and ko. */
	public void makeMove(int pos) {
		int c = nextToPlay;
		nextToPlay = opponentToPlay;
		opponentToPlay = c;
		koIdx = 0;
		lastMove = pos;
		if (pos == PASS) {
			passes++;
			return;
		}
		passes = 0;
		putStone(pos, c);
		int taken = 0, last = 0;
		for (int d : dirs) {
			int n = pos + d;
			if (color[n] == 3 - c && libs[head[n]] == 0) {
				taken += stones[head[n]];
				last = n;
				removeGroup(head[n]);
			}
		}
		if (taken == 1 && stones[head[pos]] == 1 && inAtari(head[pos])) {
			koIdx = last;
			koColor = 3 - c;
		}
	}

	/** Whether color c may play at index i: as GroupBoard rules it without suicide. */
	public boolean isLegal(int c, int i) {
		if (color[i] != 0 || (i == koIdx && c == koColor)) {
			return false;
		}
		for (int d : dirs) {
			int nc = color[i + d];
			// An empty neighbour, an own group with another liberty or an opponent group taken.
			if (nc == 0 || nc > 0 && (nc == c) != inAtari(head[i + d])) {
				return true;
			}
		}
		return false;
	}

	/** Whether i is an eye of color c: its neighbours are c's, with too few opponent diagonals to break it. */
	boolean isEyeFill(int c, int i) {
		for (int d : dirs) {
			if (color[i + d] != c && color[i + d] != -1) {
				return false;
			}
		}
		int bad = 0, edge = 0;
		for (int d : diagonals) {
			// The corner point at index width has its upper left diagonal before the array.
			int dc = i + d < 0 ? -1 : color[i + d];
			if (dc == 3 - c) {
				bad++;
			}
			else if (dc == -1) {
				edge = 1;
			}
		}
		return bad + edge < 2;
	}

	/** Whether color c playing at i takes nothing and leaves its group with a single liberty. */
	boolean selfAtari(int c, int i) {
		int first = 0;
		for (int d : dirs) {
			int n = i + d;
			if (color[n] == 3 - c && inAtari(head[n])) {
				return false;
			}
			if (color[n] == 0 && n != first) {
				if (first != 0) {
					return false;
				}
				first = n;
			}
			else if (color[n] == c) {
				int s = n;
				do {
					for (int e : dirs) {
						int l = s + e;
						if (color[l] == 0 && l != i && l != first) {
							if (first != 0) {
								return false;
							}
							first = l;
						}
					}
					s = next[s];
				} while (s != n);
			}
		}
		return true;
	}

	/** Move by the playout heuristics answering the last move, 0 when none applies. */
	private int heuristicMove(int c) {
		if (lastMove <= PASS || color[lastMove] != 3 - c) {
			return 0;
		}
		if (inAtari(head[lastMove]) && params.doProb(PROB_CAPTURE) && isLegal(c, liberty(head[lastMove]))) {
			return liberty(head[lastMove]);
		}
		if (params.doProb(PROB_ESCAPE)) {
			for (int d : dirs) {
				int n = lastMove + d;
				if (color[n] == c && inAtari(head[n]) && isLegal(c, liberty(head[n])) && !selfAtari(c, liberty(head[n]))) {
					return liberty(head[n]);
				}
			}
		}
		return 0;
	}

	/**
	 * Plays one playout move for the side to play: a heuristic answer, else a random legal point
	 * that fills no own eye (mostly no self-atari either), else a pass. Gives the move's index.
	 */
	int playRandomMove(AmafStat amaf) {
		int c = nextToPlay, pos = heuristicMove(c);
		if (pos == 0) {
			pos = PASS;
			int start = emptyCount == 0 ? 0 : Integer.remainderUnsigned(rnd.nextInt(), emptyCount);
			for (int k = 0; k < emptyCount; k++) {
				int i = empty[(start + k) % emptyCount];
				if (isLegal(c, i) && !isEyeFill(c, i) && !(selfAtari(c, i) && params.doProb(PROB_SELF_ATARI))) {
					pos = i;
					break;
				}
			}
		}
		if (pos != PASS) {
			amaf.addAmaf(c, pos, koIdx != 0);
		}
		makeMove(pos);
		return pos;
	}

	/**
	 * Plays random moves until two passes in a row (or three moves a point), then scores the area:
	 * stones, and empty points whose neighbours are of one color, belong to that color.
	 */
	public void mcplayout(IterationResult res) {
		for (int moves = 3 * sx * sy; passes < 2 && moves > 0; moves--) {
			playRandomMove(res.amafStat);
		}
		int score2 = -komi2;
		for (short i : si.indexList) {
			int own = color[i];
			if (own == 0) {
				// Bits of the neighbours' colors: 3 when both colors touch the point.
				int seen = 0;
				for (int d : dirs) {
					seen |= color[i + d] > 0 ? color[i + d] : 0;
				}
				own = seen == 3 ? 0 : seen;
			}
			res.owner[i] = (byte) own;
			score2 += own == 1 ? 2 : own == 2 ? -2 : 0;
		}
		res.score2 = score2;
	}

	/** Owner of each point from the playouts' ownership; the score counts the owned points. */
	public ScoreStat estimateAreas(BestMoveSearch search, OwnerStat stat) {
		ScoreStat res = search.createScoreStat();
		res.score2 = -komi2;
		for (short i : si.indexList) {
			float own = (float) stat.ownerMap[i] / stat.visits;
			int o = own > SCORE_DAME_LIMIT ? 1 : own < -SCORE_DAME_LIMIT ? 2 : (float) stat.sekiMap[i] / stat.visits > SCORE_SEKI_LIMIT ? -1 : 0;
			res.ownerMap[i] = o;
			res.score2 += o == 1 ? 2 : o == 2 ? -2 : 0;
		}
		return res;
	}

	/** Whether the side to play may pass: no empty point is left to decide and it leads. */
	public boolean canPass(BestMoveSearch search, OwnerStat stat, ScoreStat score) {
		for (short i : si.indexList) {
			if (color[i] == 0 && score.ownerMap[i] >= 0 && Math.abs((float) stat.ownerMap[i] / stat.visits) < SCORE_MOVE_LIMIT) {
				return false;
			}
		}
		return nextToPlay == 1 ? score.score2 > 0 : score.score2 < 0;
	}

	public HashMap<BoardPosition, Integer> ownerMap(BestMoveSearch search, ScoreStat score) {
		HashMap<BoardPosition, Integer> res = new HashMap<>();
		for (short i : si.indexList) {
			res.put(getIndexPos(i), score.ownerMap[i]);
		}
		return res;
	}

	/** Prints the board, X black, O white, with the column letters and row numbers when coordinates is set. */
	public void printBoard(PrintStream out, boolean coordinates) {
		for (int y = 0; y < sy; y++) {
			out.print(coordinates ? String.format("%2d ", sy - y) : "");
			for (int x = 0; x < sx; x++) {
				out.print(" .XO".charAt(color[getIndex(x, y)] + 1));
			}
			out.println();
		}
		if (coordinates) {
			out.print("   ");
			for (int x = 0; x < sx; x++) {
				out.print(BoardPosition.getPosition(x, 0).toGtpPos(this).charAt(0));
			}
			out.println();
		}
	}
}
