package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.alromex.engine.board.GroupBoard;
import net.alromex.engine.board.PlayConf;
import net.alromex.engine.board.RuleSet;
import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.Node;
import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.text.SgfTextUtil;

/**
 * The board of one node: stones after captures, numbered moves, the marks of the node and the
 * exceptions of moves that could not be shown on their own point. Filled by generate, which
 * applies the values of every node on the path; the values call back the methods here.
 */
public class Diagram implements GameConf {
	/**
	 * What the node being applied contributes: move numbers, marks, comments.
	 */
	public static class State {
		private boolean numbering, marking, collectComment;

		public boolean isCollectComment() {
			return collectComment;
		}
	}

	private GameConf conf;
	private int xSize = 19, ySize = 19;
	private BoardItem[][] board;
	private GroupBoard gameBoard;
	private DiagramGeneration generation = new DiagramGeneration(DiagramGeneration.DIAGRAM_GEN_GAME);
	private DiagramElements elements = new DiagramElements(0);
	private BoardCharSequence labelSequence = BoardCharSequence.characterSequenceFactory(1);
	private int exceptionFilter = -1;
	private final ArrayList<BoardException> exceptions = new ArrayList<>();
	private final ArrayList<TextComment> comments = new ArrayList<>();
	private final State state = new State();
	/** Items of the numbered stones in move order. */
	private final ArrayList<BoardItem> numbered = new ArrayList<>();
	private int nextMoveColor;
	private Node lastSetup, lastNode, gameInfoNode, figureNode;
	private String diagramTitle, exportName;
	private boolean printAreaApplied;
	private BoardArea printBounds;
	private int numberOffset;
	/** Number the next numbered move is shown with, null to go on as before. */
	private Integer nextMoveNumber;
	private boolean keepMoveNumberParity = true;
	private boolean removeCaptured = true;

	public Diagram() {
		clear();
	}

	/**
	 * Empties the diagram for a board of the configured size.
	 */
	public void clear() {
		board = new BoardItem[xSize][ySize];
		for (BoardItem[] col : board) {
			for (int y = 0; y < ySize; y++) {
				col[y] = new BoardItem();
			}
		}
		PlayConf pc = conf instanceof PlayConf ? (PlayConf) conf : null;
		gameBoard = new GroupBoard(xSize, ySize, pc != null ? pc.getKomi2() : 0,
				pc != null && pc.getRuleSet() != null ? pc.getRuleSet() : RuleSet.JAPANESE);
		exceptions.clear();
		comments.clear();
		numbered.clear();
		labelSequence.reset();
		state.numbering = state.marking = state.collectComment = false;
		nextMoveColor = 0;
		lastSetup = lastNode = gameInfoNode = figureNode = null;
		diagramTitle = exportName = null;
		printAreaApplied = false;
		printBounds = null;
		numberOffset = 0;
		nextMoveNumber = null;
		keepMoveNumberParity = true;
	}

	/**
	 * Fills the diagram with the position after the last node of lin. Moves are numbered from
	 * figStart on (all moves when it is null), where the numbers restart at 1 or 2, keeping their
	 * parity unless the figure sets a new number; marks and comments come from the nodes of lin.
	 * vFig gives the figure's bounds and, with figElements, its drawing elements; area limits the
	 * viewed points.
	 */
	public void generate(Game g, List<Node> lin, Node figStart, ValueFigure vFig, boolean figElements,
			BoardArea area) {
		setGameConf(g);
		Node last = lin.get(lin.size() - 1);
		HashSet<Node> linSet = new HashSet<>(lin);
		removeCaptured = !generation.isPrintGeneration() || (vFig != null && vFig.isRemoveCaptured());
		boolean numbers = vFig == null || vFig.isShowNumbers();
		state.numbering = figStart == null && numbers;
		for (Node n : Game.getLinearSequence(null, last)) {
			if (n == figStart) {
				state.numbering = numbers;
				keepMoveNumberParity = true;
				setNextMoveNumber(1);
			}
			state.marking = linSet.contains(n) && (n == last || generation.isCollectMarking());
			state.collectComment = linSet.contains(n) && generation.isCollectComment();
			for (FamilyValue v : n.getFamilyValues()) {
				v.applyValue(g, n, this, false);
			}
			lastNode = n;
		}
		if (vFig != null) {
			if (figElements) {
				setElements(vFig.getElements());
			}
			vFig.applyBounds(this);
		}
		if (area != null) {
			setPrintBounds(area);
			applyPrintBounds(true);
		}
		int show = generation.getShowLastNumbers();
		// A point played again is listed twice; it keeps its number when its last move does, and
		// so does a stone that an exception note refers to ("4 at 1").
		List<BoardItem> keep = new ArrayList<>(numbered.subList(Math.max(0, numbered.size() - show), numbered.size()));
		for (BoardException e : exceptions) {
			keep.add(getBoardItem(e.getTargets()[0].getPosition()));
		}
		for (BoardItem item : numbered) {
			if (show > 0 && !keep.contains(item)) {
				item.setViewStoneNumber(false);
			}
		}
	}

	/**
	 * Plays a move with captures and ko. An illegal move is forced onto the board. In the
	 * numbered range the move is numbered; when its point still shows a stone (captures are kept
	 * in print diagrams) it becomes an exception such as "7 at 3" instead.
	 *
	 * @return FamilyValue.WARN_MOVEPOS for an illegal move, else 0
	 */
	public int playMove(BoardMove m) {
		int color = m.getColor();
		BoardPosition pos = m.getPosition();
		nextMoveColor = 3 - color;
		if (pos == null || !pos.isBoard()) {
			gameBoard.play(color, null);
			if (state.numbering) {
				addException(BoardException.TYPE_PASS, m);
			}
			return FamilyValue.WARN_NONE;
		}
		int[][] before = new int[xSize][ySize];
		for (int x = 0; x < xSize; x++) {
			for (int y = 0; y < ySize; y++) {
				before[x][y] = gameBoard.getMoveColor(x, y);
			}
		}
		int warn = FamilyValue.WARN_NONE;
		if (!gameBoard.play(color, pos)) {
			warn = FamilyValue.WARN_MOVEPOS;
			forceMove(color, pos);
		}
		boolean keep = state.numbering && !removeCaptured;
		for (int x = 0; x < xSize; x++) {
			for (int y = 0; y < ySize; y++) {
				if (before[x][y] > 0 && gameBoard.getMoveColor(x, y) == 0 && !keep) {
					board[x][y].setStone(null);
					board[x][y].setViewStoneNumber(false);
				}
			}
		}
		BoardItem item = board[pos.getX()][pos.getY()];
		if (state.numbering) {
			if (nextMoveNumber != null) {
				int want = nextMoveNumber;
				if (keepMoveNumberParity && ((want ^ m.getCachedNumber()) & 1) != 0) {
					want++;
				}
				numberOffset = m.getCachedNumber() - want;
				nextMoveNumber = null;
			}
			if (item.getStone() != null && item.getStone() != m) {
				if (item.getReferenceObject() == null) {
					item.setAutoLabel(labelSequence.next());
				}
				addException(BoardException.TYPE_AT, m);
				return warn;
			}
			item.addBoardObject(m);
			numbered.add(item);
		} else {
			item.addBoardObject(m);
			item.setViewStoneNumber(false);
		}
		return warn;
	}

	/**
	 * Puts an illegal move on the board anyway: it replaces a stone, ignores a ko, and a suicide
	 * takes its own group.
	 */
	private void forceMove(int color, BoardPosition pos) {
		if (gameBoard.getMoveColor(pos) == 0) {
			gameBoard.setStone(pos, 0); // clears the ko
			if (gameBoard.play(color, pos)) {
				return;
			}
			gameBoard.setStone(pos, color);
			for (BoardPosition p : gameBoard.getGroup(pos).getStones(gameBoard)) {
				gameBoard.setStone(p, 0);
			}
		} else {
			gameBoard.setStone(pos, color);
		}
		gameBoard.setNextToPlay(3 - color);
	}

	private void addException(int type, BoardMove m) {
		if ((exceptionFilter & type) == 0) {
			return;
		}
		for (BoardException e : exceptions) {
			if (e.getType() == type && e.getTargets()[0].getPosition() == m.getPosition()) {
				e.addTarget(m);
				return;
			}
		}
		exceptions.add(new BoardException(type, m));
	}

	/**
	 * Setup stone; color 0 empties the point. No captures.
	 */
	public void setupStone(BoardSetup s) {
		BoardPosition pos = s.getPosition();
		gameBoard.setStone(pos, s.getColor());
		BoardItem item = board[pos.getX()][pos.getY()];
		if (s.getColor() == 0) {
			item.setStone(null);
			item.setViewStoneNumber(false);
		} else {
			item.addBoardObject(s);
		}
	}

	/**
	 * Label, markup, dimming or territory of the node; ignored outside the marking range.
	 */
	public void addMark(BoardObject o) {
		BoardPosition pos = o.getPosition();
		if (!state.marking || pos == null || !pos.isBoard()) {
			return;
		}
		BoardItem item = board[pos.getX()][pos.getY()];
		item.addBoardObject(o);
		if (o instanceof BoardDimming) {
			item.setAttributes((short) (item.getAttributes() | 1));
		}
	}

	/**
	 * Analysis of a point; ignored outside the marking range.
	 */
	public void setEvaluation(BoardPosition pos, PositionEvaluation e) {
		if (state.marking) {
			getBoardItem(pos).setEvaluation(e);
		}
	}

	public void addComment(TextComment c) {
		comments.add(c);
	}

	public ArrayList<TextComment> getComments() {
		return comments;
	}

	public State getState() {
		return state;
	}

	/**
	 * Marks the points outside the print bounds as not viewed when buildView is set.
	 */
	public void applyPrintBounds(boolean buildView) {
		if (!buildView) {
			return;
		}
		for (int x = 0; x < xSize; x++) {
			for (int y = 0; y < ySize; y++) {
				BoardItem item = board[x][y];
				boolean viewed = printBounds == null || printBounds.isIncluded(x, y);
				item.setAttributes((short) (viewed ? item.getAttributes() | 2 : item.getAttributes() & ~2));
			}
		}
	}

	/**
	 * What the point is referred to by: a numbered stone, a label or an automatic label.
	 */
	public Object getReferenceObject(BoardPosition pos) {
		return pos != null && pos.isBoard() ? getBoardItem(pos).getReferenceObject() : null;
	}

	/**
	 * The item of the point when it can be referred to, else null.
	 */
	public BoardItem getBoardReference(BoardPosition pos) {
		return getReferenceObject(pos) != null ? getBoardItem(pos) : null;
	}

	/**
	 * Text of a reference object, or of a position: its reference object, else its location.
	 */
	public String getReferenceString(BoardViewOptions opts, Object ref) {
		if (ref instanceof BoardPosition) {
			BoardPosition pos = (BoardPosition) ref;
			ref = getReferenceObject(pos);
			if (ref == null) {
				return SgfTextUtil.getLocationText(this, pos, opts != null && opts.isJapaneseCoordinates());
			}
		}
		if (ref instanceof BoardSetup) {
			return String.valueOf(((BoardSetup) ref).getCachedNumber() - numberOffset);
		} else if (ref instanceof BoardLabel) {
			return ((BoardLabel) ref).getLabel();
		}
		return ref instanceof String ? (String) ref : "";
	}

	/**
	 * Whether both diagrams have the same stones.
	 */
	public boolean movesEqual(Diagram d) {
		if (d.xSize != xSize || d.ySize != ySize) {
			return false;
		}
		for (int x = 0; x < xSize; x++) {
			for (int y = 0; y < ySize; y++) {
				if (getMoveColor(x, y) != d.getMoveColor(x, y)) {
					return false;
				}
			}
		}
		return true;
	}

	public int getMoveColor(int x, int y) {
		return gameBoard.getMoveColor(x, y);
	}

	public int getMoveColor(BoardPosition pos) {
		return gameBoard.getMoveColor(pos);
	}

	public BoardItem[][] getBoard() {
		return board;
	}

	public BoardItem getBoardItem(BoardPosition pos) {
		return board[pos.getX()][pos.getY()];
	}

	/**
	 * The board after the moves, with the rules of the game.
	 */
	public GroupBoard getGameBoard() {
		return gameBoard;
	}

	@Override
	public int getXSize() {
		return xSize;
	}

	@Override
	public int getYSize() {
		return ySize;
	}

	public GameConf getGameConf() {
		return conf;
	}

	/**
	 * Game the diagram is for; the diagram is cleared.
	 */
	public void setGameConf(GameConf conf) {
		this.conf = conf;
		xSize = conf.getXSize();
		ySize = conf.getYSize();
		clear();
	}

	public DiagramGeneration getGeneration() {
		return generation;
	}

	public void setGeneration(DiagramGeneration generation) {
		this.generation = generation;
	}

	public DiagramElements getElements() {
		return elements;
	}

	public void setElements(DiagramElements elements) {
		this.elements = elements;
	}

	public void setLabelSequence(BoardCharSequence labelSequence) {
		this.labelSequence = labelSequence;
	}

	/**
	 * Bit mask of the BoardException types recorded; -1 for all.
	 */
	public void setExceptionFilter(int exceptionFilter) {
		this.exceptionFilter = exceptionFilter;
	}

	public ArrayList<BoardException> getExceptions() {
		return exceptions;
	}

	/**
	 * Next color to play, 0 when unknown.
	 */
	public int getNextMoveColor() {
		return nextMoveColor;
	}

	public void setNextMoveColor(int nextMoveColor) {
		this.nextMoveColor = nextMoveColor;
		if (nextMoveColor > 0) {
			gameBoard.setNextToPlay(nextMoveColor);
		}
	}

	public Node getLastSetup() {
		return lastSetup;
	}

	public void setLastSetup(Node lastSetup) {
		this.lastSetup = lastSetup;
	}

	public Node getLastNode() {
		return lastNode;
	}

	public Node getGameInfoNode() {
		return gameInfoNode;
	}

	public void setGameInfoNode(Node gameInfoNode) {
		this.gameInfoNode = gameInfoNode;
	}

	public Node getFigureNode() {
		return figureNode;
	}

	public void setFigureNode(Node figureNode) {
		this.figureNode = figureNode;
	}

	public String getDiagramTitle() {
		return diagramTitle;
	}

	public void setDiagramTitle(String diagramTitle) {
		this.diagramTitle = diagramTitle;
	}

	public String getExportName() {
		return exportName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public boolean isPrintAreaApplied() {
		return printAreaApplied;
	}

	public void setPrintAreaApplied(boolean printAreaApplied) {
		this.printAreaApplied = printAreaApplied;
	}

	public BoardArea getPrintBounds() {
		return printBounds;
	}

	public void setPrintBounds(BoardArea printBounds) {
		this.printBounds = printBounds;
	}

	/**
	 * Real move number less the number shown.
	 */
	public int getNumberOffset() {
		return numberOffset;
	}

	/**
	 * The next numbered move is shown with this number (one more when parity is kept and the
	 * parities differ).
	 */
	public void setNextMoveNumber(int num) {
		nextMoveNumber = num;
	}

	public void setKeepMoveNumberParity(boolean keep) {
		keepMoveNumberParity = keep;
	}
}
