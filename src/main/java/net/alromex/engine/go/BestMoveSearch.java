/*
 * Runs a parallel Monte Carlo tree search from a given root and returns its best child, with
 * optional resign, pass and score verdicts. search calls startTask over and over; startTask walks
 * the tree with treeDescend, adding virtual visits and recording AMAF moves, and hands a
 * SearchTask to the thread pool. Each task copies its node's board, plays one random game and puts
 * itself on the results queue. processResult takes finished tasks off that queue and treeUpdate
 * carries their outcome up through the parents, so visit and win counts change only in calls made
 * from the search thread. getRoot and getBoardPosition read the root set by the latest search.
 */
package net.alromex.engine.go;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.alromex.engine.board.GroupBoard;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.SGFUtil;
import net.alromex.util.FastRandom;

public class BestMoveSearch implements PropParams {
	public static final boolean DEBUG_PLAYOUT = false;

	static final float SCORE_DAME_LIMIT  = 0.5f;
	static final float SCORE_MOVE_LIMIT = 0.5f;
	static final float SCORE_SEKI_LIMIT  = 0.05f;
	static final int SCORING_ITERATIONS_MIN = 15;	// minimum visits of best node before scoring policy is updated

	static final int GAME_END_PASSCOUNT = 3;  // no expansion at this # of passes
	public static final int [] probs = { 90, 95, 90, 50, 80, 70 };
	public static final int [] confs = { };
	public static final float [] confsFloat = { 0.2f };
	
	public static final int GROUP_LARGE_LIMIT = 8;
	public static final int EXPAND_VISITS = 3;			// expand node once it has at least this many visits
	public static final int VIRTUAL_LOSS = 3;
	public static final int FASTPLAY_CHECK_FREQ = 8;
	
	// ================================================================================================
	
	private final int size;
	/**
	 * Komi doubled and rounded, so 6.5 is stored as 13.
	 */
	private final int komi2;
	private TreeNode root;
	private final short [] inx;
	private final int arraySize;
	
	// state used by iteration
	private TreeNode mostVisitedNode;
	private float fractionDone;
	private long startTime;
	private int createdTasks;
	private int completedSims;
	private ResultScoring scoring;
	private ThreadPoolExecutor executor;
	private LinkedBlockingQueue<SearchTask> results;
	private BlockingQueue<Runnable> tasks;
	
	/**
	 * One playout job that is reused: after its result is taken off the queue, it can be handed
	 * back to startTask with the same board and result buffer.
	 */
	class SearchTask implements Runnable {
		TreeNode node;		// node in tree to explore
		final LinkedBlockingQueue<SearchTask> resultQueue;
		final PlayoutBoard board;
		final IterationResult res;
		SearchTask(PlayoutBoard b, IterationResult r, LinkedBlockingQueue<SearchTask> q) {
			board = b;
			res = r;
			resultQueue = q;
		}
		@Override
		public void run() {
			try {
				// The node's colour is checked against the side to move on the copied board, which
				// must be the other colour.
				node.copyBoard(BestMoveSearch.this, board);
				assert(board.nextToPlay != node.color);
				board.mcplayout(res);
			}
			catch (RuntimeException err) { System.err.println("mc error: " + err); throw err; }
			try {
				resultQueue.put(this);
			}
			catch (InterruptedException err) { ; }
		}
	}
	
	public void addOwnerMap(TreeNode node) {
		node.ownerStat = new OwnerStat(arraySize);
	}

	static final FastRandom rng = new FastRandom();
	
	private PositionStat[] posStat;

	
	public BestMoveSearch(int size, double komi) {
		this.size = size;
		PlayoutBoard board = createPlayout();
		this.arraySize = board.getArraySize();
		inx = board.getSizeInfo().indexList;
		komi2 = (int) Math.round(komi * 2);
	}
	public BestMoveSearch(int size) {
		this(size, 6.5);
	}
	public BestMoveSearch(GameConf conf, double komi) {
		this(conf.getXSize(), komi);
	}
	public BestMoveSearch(GameConf conf) {
		this(conf.getXSize(), 6.5);
	}

	public PlayoutBoard createPlayout() {
		return new PlayoutBoard(this, size, size, komi2);
	}
	public ScoreStat createScoreStat() {
		return new ScoreStat(arraySize);
	}

	public int getSize() {
		return size;
	}
	public short[] getIndexList() {
		return inx;
	}
	public TreeNode getRoot() {
		return root;
	}
	
	public ThreadPoolExecutor getExecutor() {
		return executor;
	}
	public void setExecutor(ThreadPoolExecutor executor) {
		this.executor = executor;
	}

	public BoardPosition getBoardPosition(int pos) {
		return root.cachedBoard.getBoardPosition(pos);
	}
	@Override
	public boolean doProb(int prob) {
		return (rng.nextInt() % 100) < probs[prob];
	}
	@Override
	public int doConfig(int conf) {
		return confs[conf];
	}
	@Override
	public float doConfigFloat(int conf) {
		return confsFloat[conf];
	}
	public ResultScoring currentScoring() {
		return scoring;
	}

	private void updateScoring(TreeNode bestNode) {
		float ws = 0.98f;
		if ( bestNode.v < SCORING_ITERATIONS_MIN) {
			return;
		}
		// Distance of the best node's win rate from an even game.
		float winProb = Math.abs(0.5f - (float)bestNode.w/bestNode.v);
		if ( winProb > 0.1 ) {
			// Example: a win rate of 0.8 gives a distance of 0.3 and a weight of 0.98 - 0.36 =
			// 0.62. A win rate of 1.0 gives 0.26, so the weight stays within 0.26 to 0.98.
			ws = 0.98f - 1.8f * (winProb - 0.1f);  // lower weight the further the win rate is from even
		}
		scoring = new ResultScoring(ws, 2 * size);
	}

	/** descend to the most urgent unexpanded node, expanding nodes on the way and adding virtual visits
	 */
	public TreeNode treeDescend(TreeNode node, TreeNode exclude, AmafStat amafStat) {
		int depth = 0;
		// Each node on the path gets VIRTUAL_LOSS extra visits with no wins, which lowers its w/v
		// while the playout is pending. treeUpdate later removes them and keeps the one real
		// visit.
		node.v += VIRTUAL_LOSS+1;
		int passes = 0;
		while ( node.isExpanded() ) {
			assert ( passes < 3 ) : "Expanded past 3 passes";
			boolean koPos = node.isKoPosition();
			node = node.getUrgentChild(this, exclude);
			// exclude applies only to the first choice below the starting node.
			exclude = null;
			if ( node.isPass() ) {
				passes++;
			}
			else {
				passes = 0;
				// Only non-pass moves are recorded for AMAF, each with the ko flag of the node it
				// was played from.
				amafStat.addAmaf(node.color, node.pos, koPos);
			}
			if ( ! node.isExpanded() ) {
				// Nodes at depth 0 and 1 are always expanded. Deeper nodes are expanded once their
				// count, pending virtual visits included, reaches EXPAND_VISITS, and only while
				// fewer than GAME_END_PASSCOUNT passes have been played in a row. The loop keeps
				// descending through any node for which isExpanded holds, one just expanded
				// included.
				if ( passes < GAME_END_PASSCOUNT && ( depth < 2 || node.v >= EXPAND_VISITS ) ) {
					node.expand(this, null, false);
				}
			}
			node.v += VIRTUAL_LOSS+1;
			depth++;
		}
		return node;
	}
	
	public void treeUpdate(TreeNode node, IterationResult res) {
		for( ; node != null; node = node.parent ) {
			node.v -= VIRTUAL_LOSS;
			// Positive when the result favours colour 1. A node gains a win when the result
			// favours its own colour, and a zero score gives no win to either side.
			float scoreMult = (node.color == 1 ? 1 : -1) * res.score2;
			node.w += scoreMult > 0 ? 1 : 0;
			// Squashes the score into the open range from -2*size to 2*size, keeping its sign. On
			// a 9x9 board a score2 of 18 gives 324 / 54 = 6, and very large scores approach 18.
			float wscore = (float) (2 * size * res.score2) / (4*size + Math.abs(res.score2));
			node.scoreWrappedSum += wscore;
			node.scoreWrappedSqrSum += wscore * wscore;

			int amafMapValue = SGFUtil.getAlternateColor(node.color);
			if ( node.children != null ) {
				for ( int pos : inx ) {
					TreeNode child = node.children[pos];
					if ( child != null && ! child.isPass() ) {
						// A child gets AMAF credit when its point was played by the colour
						// opposite this node anywhere in the playout, or also in the ko map when
						// this node is a ko position. Its win is counted from that opposite
						// colour's side, hence scoreMult < 0.
						boolean addAmaf = res.amafStat.map[child.pos] == amafMapValue;
						if ( ! addAmaf && node.isKoPosition() ) {
							addAmaf = res.amafStat.koMap[child.pos] == amafMapValue;
						}
						if ( addAmaf ) {
							child.aw += scoreMult < 0 ? 1 : 0;
							child.av++;
							child.amafWrappedSum += wscore;
							child.amafWrappedSqrSum += wscore * wscore;
						}
					}
				}
			}
			if ( node.ownerStat != null ) {
				node.ownerStat.add(res);
			}
		}
	}
	
	private void startTask(SearchTask task) {
		if ( task == null ) {
			task = new SearchTask(createPlayout(), new IterationResult(arraySize), results);
			createdTasks++;
		}
		// The result must be cleared before the descent, because treeDescend writes the AMAF moves
		// into it.
		task.res.clear();
		task.node = treeDescend(root, mostVisitedNode, task.res.amafStat);
		executor.execute(task);
	}
	
	private SearchTask processResult() {
		SearchTask task = null;
		try {
			// Returns null after 200 ms without a finished task, or when interrupted.
			task = results.poll(200, TimeUnit.MILLISECONDS);
		}
		catch(InterruptedException err) { ; }
		if ( task != null ) {
			completedSims++;
			treeUpdate(task.node, task.res);
		}
		return task;
	}

	public TreeNode search(PrintStream out, TreeNode r, int nsim, long deadline, BestMoveSearchResult sres, GamePolicy policy) {
		startTime = System.currentTimeMillis();
		this.root = r;
		scoring = new ResultScoring(1.0f, 2 * size);
		// posStat is rebuilt on every search, with one PositionStat per board index.
		this.posStat = new PositionStat[arraySize];
		for (int pos : inx) {
			this.posStat[pos] = new PositionStat(pos);
		}

		TreeNode bestNode = null;
		mostVisitedNode = null;
		fractionDone = 0;
		completedSims = 0;
		createdTasks = 0;
		results = new LinkedBlockingQueue<SearchTask>();
		// A search shuts its executor down at the end, so a later search needs a new one.
		if ( executor == null || executor.isShutdown() ) {
			// A pool with a one-second keep-alive and an unbounded queue.
			executor = new CoreCountExecutorService(1000, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
		}
		tasks = executor.getQueue();
		root.expand(this, null, true);

		int iteration = 0;
		for ( ; ; iteration++) {
			SearchTask task = null;
			// Until 2 * cores - 1 tasks exist, each pass starts a new task without waiting; with 4
			// cores that is 7. After that each pass first waits for a finished task and reuses it.
			// If the wait times out, startTask gets null and creates another task, so the count
			// can pass the limit.
			if ( createdTasks >= ( Runtime.getRuntime().availableProcessors() * 2 - 1) ) {
				task = processResult();
			}
			startTask(task);
			// This runs whenever the count of finished playouts is a multiple of 8, including
			// every pass while it is still 0 at start-up.
			if ( completedSims % FASTPLAY_CHECK_FREQ == 0 ) {
				mostVisitedNode = root.mostVisited();
				// fractionDone here is from the previous pass. Once it is past 0.3, the current
				// most visited child gets ownership statistics if it has none yet.
				if ( fractionDone > 0.3f && this.mostVisitedNode.ownerStat == null ) {
					this.addOwnerMap(mostVisitedNode);
				}
				bestNode = root.bestMove(this);
				updateScoring(bestNode);
			}
			
			// The policy decides when to stop, from the simulation target, iteration count,
			// elapsed time, deadline and tree. A value of 1 or more ends the loop.
			fractionDone = policy.iterationProgress(nsim, iteration, startTime, deadline, root, bestNode);
			if ( fractionDone >= 1.0f ) {
				break;
			}
		}

		// Each created task yields exactly one queued result. Draining them makes the tree final
		// before it is read; a wait that times out counts only once no task can still deliver.
		executor.shutdown();
		while ( createdTasks > 0 ) {
			if ( processResult() != null || executor.isTerminated() )
				createdTasks--;
		}
		
		if ( sres != null ) {
			sres.setIterations(completedSims);
			sres.setResign(resign(out, policy, root));
			// Score and canPass read ownership from the root's ownerStat, which createRoot
			// supplies.
			sres.setScore(score(root));
			sres.setCanPass(canPass(root, sres.getScore()));
		}
		TreeNode best = root.bestMove(this);
		if ( out != null ) {
			out.printf("Simulations %d time %d\n", completedSims, (System.currentTimeMillis() - startTime));
		}
		return best;
	}
	
	public TreeNode createRoot(PlayoutBoard board) {
		// A root at position 0 whose colour is the board's opponentToPlay, with an owner map so
		// that score, canPass and scoreEstimate have ownership data.
		TreeNode r = new TreeNode(this, 0, board.opponentToPlay, null, board);
		addOwnerMap(r);
		return r;
	}

	public TreeNode search(PrintStream out, TreeNode root, int nsim) {
		return search(out, root, nsim, 0, null, new GamePolicy());
	}
	
	public boolean resign(PrintStream out, GamePolicy policy, TreeNode n) {
		return policy.resign(out, this, n);
	}
	
	public ScoreStat score(TreeNode node) {
		PlayoutBoard board = createPlayout();
		// Works on a fresh playout board copied from the node, so the board cached in the tree is
		// left as it was.
		node.copyBoard(this, board);
		return board.estimateAreas(this, node.ownerStat);
	}
	
	public boolean canPass(TreeNode node, ScoreStat score) {
		PlayoutBoard board = createPlayout();
		node.copyBoard(this, board);
		return board.canPass(this, node.ownerStat, score);
	}

	// ================================================================================================
	
	public void printNodeTree(PrintStream out, int simLimit, int minDeep) {
		// Follows bestMove down from the root. It prints at least minDeep levels, then goes on
		// while the next node has at least simLimit visits.
		TreeNode n = this.root;
		do {
			out.printf("node %4d %4s %7.4f %7.4f %7.4f\n", n.v, n.getPosition().toGtpPos(n), n.winRate(), n.wrappedScoreMean(), Math.sqrt(n.wrappedScoreVariance()));
			n = n.bestMove(this);
			minDeep--;
		} while ( n != null && ( minDeep > 0 || n.v >= simLimit ) );
	}
	public void printOwnerMap(PrintStream out, String prefix, TreeNode root, TreeNode statNode) {
		int [] ownerMap = statNode.ownerStat.ownerMap;
		for (int y = 0; y < getSize(); y++) {
			out.format("%s", prefix);
			for ( int x = 0; x < getSize(); x++) {
				int pp = root.cachedBoard.getIndex(x, y);
				out.printf("%7d", ownerMap[pp] );
			}
			out.printf("\n");
		}
	}
	public void printOwner(PrintStream out, String prefix, PlayoutBoard board, TreeNode statNode) {
		OwnerStat stat = statNode.ownerStat;
		if ( stat == null ) {
			return;
		}
		int [] owner = stat.ownerMap;
		int [] seki = stat.sekiMap;
		for (int y = 0; y < getSize(); y++) {
			out.format("%s", prefix);
			for ( int x = 0; x < getSize(); x++) {
				int pp = board.getIndex(x, y);
				out.format("%6d/%3d", owner[pp], seki[pp] );
			}
			out.format("\n");
		}
		out.format("\n");
	}
	
	public void printScoring(PrintStream out, String prefix, PlayoutBoard board, ScoreStat scoreStat) {
		HashMap<BoardPosition, Integer> score = board.ownerMap(this, scoreStat);
		for (BoardPosition pos : BoardPosition.getIterable(board, false)) {
			if ( pos.getX() == 0 ) {
				out.printf("\n%s", prefix);
			}
			Integer val = score.get(pos);
			if ( val == null ) {
				val = 0;
			}
			int c = board.getMoveColor(pos);
			if ( val < 0 ) {
				// A negative owner value is printed as the stone colour followed by s.
				out.printf(" %ds", c);
			}
			else {
				out.printf(" %d%d", c, val);				
			}
		}
		out.printf("\n");
	}
	
	
	// ================================================================================================

	void selfPlay() {
		PlayoutBoard board = createPlayout();
		// Plays up to 200 moves of 2000 simulations each and stops early when the best move is a
		// pass or there is none.
		for (int turns = 0; turns < 200; turns++) {
			TreeNode r = createRoot(board);
			search(System.err, r, 2000);
			r.printNode(this, System.err, "", 0);
			System.err.println();
			r.printNode(this, System.err, "", 1);
			System.err.println();
			r.printNode(this, System.err, "", 2);
			TreeNode best = r.bestMove(this);
			if ( best == null || best.pos == PlayoutBoard.PASS ) {
				break;
			}
			board.makeMove(best.pos);
			board.printBoard(System.err, false);
		}
	}

	public BestMoveSearchResult scoreEstimate(GroupBoard d, int simulations, long deadline ) {
		PlayoutBoard board = createPlayout();
		board.replayDiagram(d);
		board.validateAll();
		TreeNode r = createRoot(board);
		BestMoveSearchResult res = new BestMoveSearchResult();
		GamePolicy policy = new GamePolicy();
		// stopClear is switched off for this estimate.
		policy.stopClear = false;
		search(System.err, r, simulations, deadline, res, policy);
		// root is the field that search has just set to r. Dividing each point's owner count by
		// the visits counted in ownerStat gives the average that getTerritoryEstimate compares
		// against plus or minus 0.4.
		int [] owner = root.ownerStat.ownerMap;
		for ( int pos : inx ) {
			BoardPosition bpos = board.getIndexPos(pos);
			int own = owner[pos];
			res.setOwned(bpos, (double) own / root.ownerStat.visits);
		}
		return res;
	}
	
}
