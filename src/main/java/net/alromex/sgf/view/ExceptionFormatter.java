package net.alromex.sgf.view;

import java.util.ArrayList;
import java.util.List;

import net.alromex.sgf.BoardItem;
import net.alromex.sgf.BoardObject;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.GameConf;
import net.alromex.sgf.board.BoardMove;
import net.alromex.sgf.text.SgfTextUtil;

/**
 * Convert exception to text. Utility to create exception list messages. Views
 * can convert exception list to several messages.
 *
 */
public class ExceptionFormatter {
	/**
	 * Appended after every entry except the last, which gets EXCEPTION_LIST_END.
	 */
	public static String EXCEPTION_LIST_SEPARATOR = " ";
	public static String EXCEPTION_LIST_END = "";

	protected BoardException exception;
	protected Diagram diagram;
	protected boolean last;
	protected boolean first;

	private BoardItem[] reference;
	protected int numberOffset;
	/**
	 * List of texts to be interpreted in correct order with items.
	 * The last text contains separator string.
	 */
	protected String[] texts;
	
	/**
	 * List of boardItems to interpret to image.
	 * first between text case one and two etc.
	 */
	protected BoardItem[][] items;
	
	/**
	 * if message parsing needed to update view.
	 */
	protected boolean parseNeeded = true;

	/** Mark placements in text */
	private static final char MARK_TARGET = (char)1;
	/**
	 * Control characters passed into the format as placeholders. Their positions later split the
	 * message into text and board images.
	 */
	private static final char MARK_REFERENCE = (char)2;

	public static ArrayList<ExceptionFormatter> getExceptionTextView(Diagram diagram) {
		ArrayList<BoardException> list = diagram.getExceptions();
		ArrayList<ExceptionFormatter> viewList= new ArrayList<>();
		for(int ct=0; ct < list.size(); ct++) {
			BoardException be = list.get(ct);
			ExceptionFormatter view = new ExceptionFormatter();
			view.setDiagram(diagram);
			view.setException(be);
			view.setFirst(ct == 0);
			view.setLast(ct == list.size() - 1);
			viewList.add(view);
		}
		return viewList;
	}
	
	public static String getText(List<? extends ExceptionFormatter> ex, BoardViewOptions opts) {
		StringBuffer except = new StringBuffer(); // result;
		for(int ct=0;ct<ex.size();ct++) {
			ExceptionFormatter view = ex.get(ct);
			view.getAsText(view.getDiagram(), opts, except);
		}
		return except.toString();
	}

	protected ExceptionFormatter() {
	}

	/**
	 * Copy constructor with different boardException but same view
	 * @param source
	 * @param exNew
	 */
	protected ExceptionFormatter(ExceptionFormatter source,BoardException exNew) {
		this.setDiagram(source.diagram);
		this.setFirst(source.first);
		this.setLast(source.last);
		this.setException(exNew);
	}
	
	public BoardException getException() {
		return exception;
	}
	public void setException(BoardException exception) {
		// Every setter marks the cached texts and items stale, so the next checkParseMessage
		// rebuilds them.
		parseNeeded = true;
		this.exception = exception;
	}
	
	public Diagram getDiagram() {
		return diagram;
	}
	public void setDiagram(Diagram diagram) {
		parseNeeded = true;
		this.diagram = diagram;
	}
	
	public boolean isLast() {
		return last;
	}
	public void setLast(boolean last) {
		parseNeeded = true;
		this.last = last;
	}
	public boolean isFirst() {
		return first;
	}
	public void setFirst(boolean first) {
		parseNeeded = true;
		this.first = first;
	}
	
	/**
	 * This can be overridden on view to localize board locations.
	 */
	public String getLocationText(GameConf g, BoardPosition pos, boolean jap) {
		return SgfTextUtil.getLocationText(g, pos, jap);
	}

	/**
	 * Check if text parsing is needed and parse message.
	 *
	 */
	public void checkParseMessage(BoardViewOptions opts) {
		if(parseNeeded) {
			parseNeeded = false;
			parseMessage(opts);
		}
	}

	/**
	 * Parse exception to texts and items for list.
	 *
	 */
	public void parseMessage(BoardViewOptions opts) {
		this.numberOffset = diagram.getNumberOffset();

		BoardItem target = null;
		String targetString = null;
		ArrayList<BoardItem> refList = new ArrayList<>();
		// Only BoardMove targets count. The first move's position gives the target image or, when
		// the diagram has no board reference, a text reference.
		for(BoardObject t : exception.getTargets()) {
			if(t instanceof BoardMove) {
				BoardMove move = (BoardMove)t;
				BoardItem r = new BoardItem();
				r.setViewStoneNumber(true);
				r.setStone(move);
				refList.add(r);

				if(target == null && targetString == null) {
					target = diagram.getBoardReference(move.getPosition());
					if(target == null) {
						targetString = diagram.getReferenceString(opts, move.getPosition());
					}
				}
			}
		}

		// The array is reused when the count is unchanged, so earlier items arrays may share it.
		if(reference == null || reference.length != refList.size()) {
			reference = new BoardItem[refList.size()];
		}
		refList.toArray(reference);

		// Texts and items of an earlier parse are dropped, also when there are no references now.
		this.items = null;
		this.texts = null;
		if(refList.size() > 0) {
			String[] customTexts = exception.getUserText();
			Object targetObj = targetString != null ? targetString : String.valueOf(MARK_TARGET);

			Object[] vals;
			// Custom texts occupy slots 2 to 4. The target is passed only when a third custom text
			// exists.
			if(customTexts != null) {
				vals = new Object[] {
						String.valueOf(MARK_REFERENCE),
						customTexts.length > 2 ? targetObj : "",
						customTexts.length > 0 ? customTexts[0] : "",
						customTexts.length > 1 ? customTexts[1] : "",
						customTexts.length > 2 ? customTexts[2] : ""
				};
			} else {
				vals = new Object[] { String.valueOf(MARK_REFERENCE), targetObj };
			}
			String fv = SgfTextUtil.getExceptionFormat(exception.getType(), vals);

			// now create texts inbetween reference and target
			int posRef = fv.indexOf(MARK_REFERENCE);
			int posTar = fv.indexOf(MARK_TARGET);
			if(posRef >= 0 || posTar >= 0) {
				items = new BoardItem[2][];
				texts = new String[3];

				// Texts: [0] before the first marker, [1] between the markers, [2] after. Empty
				// parts stay null. Example: markers at 0 and 5 in an 8-char string give null,
				// chars 1-4 and chars 6-7.
				if(Math.min(posRef,posTar) > 0) {
					texts[0] = fv.substring(0, Math.min(posRef,posTar));
				}
				if(Math.max(posRef,posTar) - (Math.min(posRef,posTar)+1) > 0) {
					texts[1] = fv.substring(Math.min(posRef,posTar)+1, Math.max(posRef,posTar));
				}
				if(Math.max(posRef,posTar)+1 < fv.length()) {
					texts[2] = fv.substring(Math.max(posRef,posTar)+1);
				}

				if(posRef >= 0 && posTar >= 0) {
					// Items follow the markers' order in the text.
					if(posRef > posTar) {
						items[0] = new BoardItem[]{ target };
						items[1] = reference;
					} else {
						items[0] = reference;
						items[1] = new BoardItem[]{ target };
					}
				} else {
					// only one board item to print
					items = new BoardItem[1][];
					texts = new String[2];

					// One index is -1 here, so max picks the marker that was found.
					int pos  = Math.max(posRef, posTar);
					if(pos > 0) {
						texts[0] = fv.substring(0, pos);
					}
					if(pos+1 < fv.length()) {
						texts[1] = fv.substring(pos+1);
					}

					if(posRef >= 0) {
						items[0] = reference;
					} else if(posTar >= 0) {
						items[0] = new BoardItem[] { target };
					}
				}
			}
		}
		// Keeps at least one text slot, so the postfix always has a place.
		if(this.texts == null) {
			this.texts = new String[1];
		}
		if(this.items == null) {
			this.items = new BoardItem[0][];
		}
		
		String postfix = last ? EXCEPTION_LIST_END : EXCEPTION_LIST_SEPARATOR;
		if(this.texts[this.texts.length -1] == null) {
			this.texts[this.texts.length -1] = postfix;
		} else {
			this.texts[this.texts.length -1] += postfix;
		}
		
	}

	/**
	 * Get exception as one line of text by appending new text to out stream. 
	 * Used to create a list of exceptions.
	 * @param txt buffer text is appended to
	 */
	public void getAsText(Diagram diag, BoardViewOptions opts, StringBuffer txt) {
		// Each move target is formatted separately and separated by spaces. Numbers are shown
		// relative to the diagram's number offset.
		checkParseMessage(opts);

		boolean addSpace = false;
		for (BoardObject t : exception.getTargets()) {
			if(t instanceof BoardMove) {
				BoardMove move = (BoardMove)t;
				int offset = diag.getNumberOffset();
				String ref = diag.getReferenceString(opts, 
						diag.getReferenceObject(move.getPosition()));
				Object vals [] = new Object[]{
					SgfTextUtil.getMoveReference(
							move.getColor(), 
							move.getCachedNumber() - offset),
							ref
				};

				if(addSpace) {
					txt.append(" ");
				}
				txt.append(SgfTextUtil.getExceptionFormat(
						exception.getType(), vals));
				addSpace = true;
			}
		}
		txt.append(last ? EXCEPTION_LIST_END : EXCEPTION_LIST_SEPARATOR);
	}

	/**
	 * Get exception as one line of text. Used to create a list of
	 * exceptions.
	 */
	public String getAsText(Diagram diag, BoardViewOptions opts) {
		StringBuffer txt = new StringBuffer();
		getAsText(diag, opts, txt);
		return txt.toString();
	}

	
	/**
	 * Get message as text portions and items. First text always exists.
	 * @param opts Options to reference
	 * @return
	 */
	public ArrayList<Object> getMessage(BoardViewOptions opts) {
		checkParseMessage(opts);
		
		ArrayList<Object> all = new ArrayList<>();
		// Texts always outnumber items by one (3/2, 2/1 or 1/0). The list therefore alternates
		// text and items, starting and ending with text. Entries may be null.
		for(int ct=0;ct<this.texts.length;ct++) {
			all.add(texts[ct]);
			if(this.items.length > ct) {
				all.add(this.items[ct]);
			}
		}
		return all;
	}
}
