package net.alromex.sgf.property;

import java.util.ArrayList;
import java.util.Collection;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.ComplexArea;
import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.board.BoardView;
import net.alromex.sgf.view.BoardTransform;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramElements;

/**
 * Figure definition. Defines how moves from this location in tree
 * should be collected and displayed.
 */
@SuppressWarnings("serial")
public class ValueFigure extends ValueTextBase {
    /** Whether property begins figure group. */
    private boolean                          fieldStartFigure  = false;
    /** Extra settings for adjusting drawing of diagram. */
    private DiagramElements                  elements;
    /** Viewed points of the figure. */
    private BoardObjectArray<BoardView>   fieldHidden       = null;
    /** Whether to show whole board instead of cropped. */
    private boolean                          fieldShowWholeBoard = false;
    /** Cached size (for internal usage). */
    private BoardArea                                visibleArea = null;
    /** Move number that will be set. */
    private Integer                          fieldNewNumber;

    /** Whether to show numbers on diagram. */
    private boolean                          showNumbers = true;
    /** Whether to scale down small numbers SGF-specific Print numbers. */
    private boolean                          scaleNumbers = true;
    /** Whether to remove captured stones from diagram. */
    private boolean                          removeCaptured = false;
    /** SGF Print numbers: no numbers shown. */
    public static final int                     SGF_PRINT_NUMBER_NONE = 0;
    /** SGF Print numbers: numbers shown as is. */
    public static final int                     SGF_PRINT_NUMBER_ASIS = 1;
    /** SGF Print numbers: numbers shown scaled. */
    public static final int                     SGF_PRINT_NUMBER_MOD = 2;

    /**
     * Whether to include past moves to current diagram. (Extension used
     * in AlroMex.)
     */
    private boolean includePastToDiagram = false;
    /**
     * Specific number of past moves to include into diagram (AlroMex
     * extension).
     */
    private Integer includePastMoves;

    /**
     * Keys in the text values for the diagram title and export name; they exist only while this
     * property starts a figure.
     */
    private static final String title_id = "FGt";
    private static final String export_id = "EXid";

    /**
     * Default constructor.
     */
    public ValueFigure() {
        super(false);
    }

    /**
     * Constructor with initial flag.
     * @param newFigure flag that this is start of a figure
     */
    public ValueFigure(boolean newFigure) {
        super(false);
        setStartFigure(newFigure);
    }

    /**
     * The view array and drawing elements get their own clones instead of the references left by
     * super.clone(), so editing one copy's view or elements leaves the other alone.
     */
    @Override
    public Object clone() {
        ValueFigure val = (ValueFigure) super.clone();
        val.fieldHidden = val.cloneArray(fieldHidden);
        if (elements != null) {
            val.elements = (DiagramElements) elements.clone();
        }
        return val;
    }

    public boolean treeDataChanges() {
        return true;
    }

    /**
     * Get SGF-specific Print numbers.
     * @return SGF-specific Print numbers
     */
    public int getPrintNumbersSGF() {
        // Two flags map to three codes: numbers hidden gives NONE whatever the scaling, shown and
        // scaled gives MOD, shown and unscaled gives ASIS.
        if (!showNumbers) {
            return SGF_PRINT_NUMBER_NONE;
        } else if (isScaleNumbers()) {
            return SGF_PRINT_NUMBER_MOD;
        } else {
            return SGF_PRINT_NUMBER_ASIS;
        }
    }

    /**
     * Get whether to show whole board instead of cropped.
     * @return whether to show whole board instead of cropped
     */
    public boolean getShowWholeBoard() {
        return fieldShowWholeBoard;
    }

    /**
     * Get whether property begins figure group.
     * @return whether property begins figure group
     */
    public boolean isStartFigure() {
        return fieldStartFigure;
    }

    /**
     * Get viewed points of the figure.
     * @return viewed points
     */
    public BoardObjectArray<BoardView> getView() {
        return fieldHidden;
    }

    /**
     * Get visible area, built from viewed points and cached.
     * @return visible area, or null if no points are set
     */
    public BoardArea getVisibleArea() {
        // Built lazily and cached; setView, merge and transformExtra reset the cache. Null only
        // when no view is set; an empty view still yields an area with no points.
        if (visibleArea == null && fieldHidden != null) {
            ArrayList<BoardPosition> pos = new ArrayList<>();
            BoardObjectArray<BoardView> arr = getView();
            if (arr != null) {
                for (BoardView b : arr) {
                    pos.add(b.getPosition());
                }
            }
            visibleArea = new ComplexArea(pos);
        }
        return visibleArea;
    }

    /**
     * Set visible area as viewed points.
     * @param area visible area, or null to clear
     */
    public void setVisibleArea(BoardArea area) {
        // A null area clears the view, which later makes getVisibleArea return null.
        setViewedPoints(area != null ? area.getPointSet() : null);
    }

    /**
     * Set SGF-specific Print numbers.
     * @param printNumbers SGF-specific Print numbers
     */
    public void setPrintNumbersSGF(int printNumbers) {
        // Any code other than NONE shows numbers, and anything other than ASIS turns scaling on;
        // for example MOD (2) gives shown and scaled. With NONE the scaling flag keeps its old
        // value.
        if (printNumbers == SGF_PRINT_NUMBER_NONE) {
            showNumbers = false;
        } else {
            showNumbers = true;
            setScaleNumbers(printNumbers != SGF_PRINT_NUMBER_ASIS);
        }
    }

    /**
     * Set whether to show whole board instead of cropped.
     * @param showWholeBoard whether to show whole board instead of cropped
     */
    public void setShowWholeBoard(boolean showWholeBoard) {
        fieldShowWholeBoard = showWholeBoard;
    }

    /**
     * Set whether property begins figure group.
     * @param startFigure whether property begins figure group
     */
    public void setStartFigure(boolean startFigure) {
        // Starting a figure adds empty title and export entries but keeps ones already present.
        // Clearing the flag removes both, so the title and export name are lost and their getters
        // return null.
        fieldStartFigure = startFigure;
        if (startFigure) {
            if (!getTextValues().containsKey(title_id)) {
                getTextValues().put(title_id, "");
            }
            if (!getTextValues().containsKey(export_id)) {
                getTextValues().put(export_id, "");
            }
        } else {
            getTextValues().remove(title_id);
            getTextValues().remove(export_id);
        }
    }

    /**
     * Set viewed points of the figure.
     * @param view viewed points
     */
    public void setView(BoardObjectArray<BoardView> view) {
        // The cached area is dropped so the next getVisibleArea rebuilds it from the new view.
        fieldHidden = replaceBoardObjectArray(fieldHidden, view);
        visibleArea = null;
    }

    @Override
    public FamilyDef getFamily() {
        return FamilyFigure.getFamilyFigure();
    }

    /**
     * Diagram should start with a "title" line.
     * @return Diagram should start with a "title" line
     */
    public boolean isPrintTitle() {
        return getElements().isTitle();
    }

    /**
     * Diagram should start with a "title" line.
     * @param printTitle Diagram should start with a "title" line
     */
    public void setPrintTitle(boolean printTitle) {
        getElements().setTitle(printTitle);
    }

    /**
     * Add "Moves XX to YY" string to last lines of diagram.
     * @return add "Moves XX to YY" string to last lines of diagram
     */
    public boolean isAddMoveRange() {
        return getElements().isAddMoveRange();
    }

    /**
     * Add "Moves XX to YY" string to last lines of diagram.
     * @param addRange add "Moves XX to YY" string to last lines of diagram
     */
    public void setAddMoveRange(boolean addRange) {
        getElements().setAddMoveRange(addRange);
    }

    /**
     * Diagram should draw coordinates marks.
     * @return Diagram should draw coordinates marks
     */
    public boolean isPrintCoordinates() {
        return getElements().isCoordinates();
    }

    /**
     * Diagram should draw coordinates marks.
     * @param printCoordinates Diagram should draw coordinates marks
     */
    public void setPrintCoordinates(boolean printCoordinates) {
        getElements().setCoordinates(printCoordinates);
    }

    /**
     * Get whether to remove captured stones from diagram.
     * @return whether to remove captured stones from diagram.
     */
    public boolean isRemoveCaptured() {
        return removeCaptured;
    }

    /**
     * Set whether to remove captured stones from diagram.
     * @param remove whether to remove captured stones from diagram.
     */
    public void setRemoveCaptured(boolean remove) {
        this.removeCaptured = remove;
    }

    /**
     * Get whether to include and number past moves on this diagram.
     * @return whether to include and number past moves on this diagram.
     */
    public boolean isIncludePastToDiagram() {
        return includePastToDiagram;
    }

    /**
     * Set whether to include and number past moves on this diagram.
     * @param inc whether to include and number past moves on this diagram.
     */
    public void setIncludePastToDiagram(boolean inc) {
        includePastToDiagram = inc;
    }

    /**
     * Specific number of past moves to include into diagram (AlroMex
     * extension).
     * @return specific number of past moves to include into diagram
     */
    public Integer getIncludePastMoves() {
        return includePastMoves;
    }

    /**
     * Specific number of past moves to include into diagram (AlroMex
     * extension).
     * @param inc specific number of past moves to include into diagram
     */
    public void setIncludePastMoves(Integer inc) {
        includePastMoves = inc;
    }

    /**
     * Get caption for diagram.
     * @return caption for diagram
     */
    public String getDiagramTitle() {
        // Null when this property does not start a figure, an empty string when the key is
        // missing.
        if (!isStartFigure()) {
            return null;
        }
        String val = getTextValues().get(title_id);
        if (val == null) {
            return "";
        }
        return val;
    }

    /**
     * Set caption for diagram.
     * @param diagramTitle caption for diagram
     */
    public void setDiagramTitle(String diagramTitle) {
        // Silently ignored unless this property starts a figure, so setStartFigure(true) must come
        // first. The same holds for setExportName.
        if (!isStartFigure()) {
            return;
        }
        getTextValues().put(title_id, diagramTitle);
    }

    /**
     * Get name for exported diagram.
     * @return name for exported diagram
     */
    public String getExportName() {
        if (!isStartFigure()) {
            return null;
        }
        String val = getTextValues().get(export_id);
        if (val == null) {
            return "";
        }
        return val;
    }

    /**
     * Set name for exported diagram.
     * @param name name for exported diagram
     */
    public void setExportName(String name) {
        if (!isStartFigure()) {
            return;
        }
        getTextValues().put(export_id, name);
    }

    /**
     * Get optional move number to continue numbering from.
     * @return new move number
     */
    public Integer getNewNumber() {
        return fieldNewNumber;
    }

    /**
     * Set optional move number to continue numbering from.
     * @param newNumber new move number
     */
    public void setNewNumber(Integer newNumber) {
        fieldNewNumber = newNumber;
    }

    /**
     * Whether exceptions are printed on diagram.
     * @return whether exceptions are printed on diagram
     */
    public boolean isPrintExceptions() {
        return getElements().isExceptions();
    }

    /**
     * Whether exceptions are printed on diagram.
     * @param printExceptions whether exceptions are printed on diagram
     */
    public void setPrintExceptions(boolean printExceptions) {
        getElements().setExceptions(printExceptions);
    }

    /**
     * Whether hoshi (handicap) points should be displayed.
     * @return whether hoshi (handicap) points should be displayed.
     */
    public boolean isPrintHCPoints() {
        return getElements().isHcPoints();
    }

    /**
     * Whether hoshi (handicap) points should be displayed.
     * @param printHCPoints whether hoshi (handicap) points should be displayed.
     */
    public void setPrintHCPoints(boolean printHCPoints) {
        getElements().setHcPoints(printHCPoints);
    }

    /**
     * Get whether to scale down small numbers SGF-specific Print numbers.
     * @return whether to scale down small numbers SGF-specific Print numbers
     */
    public boolean isScaleNumbers() {
        return scaleNumbers;
    }

    /**
     * Set whether to scale down small numbers SGF-specific Print numbers.
     * @param scaleNumbers whether to scale down small numbers SGF-specific Print numbers
     */
    public void setScaleNumbers(boolean scaleNumbers) {
        this.scaleNumbers = scaleNumbers;
    }

    /**
     * Get whether to show numbers on diagram.
     * @return whether to show numbers on diagram
     */
    public boolean isShowNumbers() {
        return showNumbers;
    }

    /**
     * Set whether to show numbers on diagram.
     * @param show whether to show numbers on diagram
     */
    public void setShowNumbers(boolean show) {
        showNumbers = show;
    }

    /**
     * Set viewed points from list.
     * @param points viewed points
     */
    public void setViewedPoints(Collection<BoardPosition> points) {
        if (points != null) {
            BoardObjectArray<BoardView> v = new BoardObjectArray<>();
            for (BoardPosition pos : points) {
                BoardView m = new BoardView();
                m.setPosition(pos);
                v.add(m);
            }
            setView(v);
        } else {
            setView(null);
        }
    }

    /**
     * Get extra settings for adjusting drawing of diagram.
     * @return extra settings for adjusting drawing of diagram
     */
    public DiagramElements getElements() {
        // Created on first access with default settings, so element accessors never see null.
        // toString and the isPrint getters create it too, after which saveOptions stores the
        // elements instead of removing them.
        if (elements == null) {
            elements = new DiagramElements(1);
        }
        return elements;
    }

    /**
     * Set extra settings for adjusting drawing of diagram.
     * @param e extra settings for adjusting drawing of diagram
     */
    public void setElements(DiagramElements e) {
        // Stores a clone, so later changes to the argument do not reach this figure; the argument
        // must not be null.
        elements = (DiagramElements) e.clone();
    }

    /**
     * Save settings as last used options in storage.
     * @param prop property storage to receive settings
     */
    public void saveOptions(SettingStorage prop) {
        // The saved title is null when this property does not start a figure.
        prop.setString("title", getDiagramTitle());
        prop.setBoolean("shownumber", showNumbers);
        prop.setInteger("adjustnumber", getNewNumber());
        prop.setBoolean("removecaptured", removeCaptured);
        if (elements != null) {
            elements.saveElements("elements", prop);
        } else {
            prop.removeAll("elements");
        }
    }

    /**
     * Load last used options from storage.
     * @param prop property access from storage
     */
    public void loadOptions(SettingStorage prop) {
        // The title is applied only if this property starts a figure. Current elements are always
        // discarded and replaced by fresh defaults overlaid with the stored settings.
        setDiagramTitle(prop.getString("title", getDiagramTitle()));
        showNumbers = prop.isBoolean("shownumber", showNumbers);
        setNewNumber(prop.getInteger("adjustnumber", getNewNumber()));
        removeCaptured = prop.isBoolean("removecaptured", removeCaptured);

        elements = new DiagramElements(1);
        elements.loadElements("elements", prop);
    }

    /**
     * The argument must be a ValueFigure. Start, whole-board, show and scale flags are OR'ed, so
     * either side enables them; remove-captured and include-past are AND'ed, so both must have
     * them.
     */
    @Override
    public void merge(net.alromex.sgf.FamilyValue val) {
        super.merge(val);
        ValueFigure fval = (ValueFigure) val;
        fieldStartFigure |= fval.fieldStartFigure;
        fieldShowWholeBoard |= fval.fieldShowWholeBoard;
        // Showing the whole board drops the view. Two views are combined by mergeRetain, and a
        // missing view takes the other's.
        if (fieldShowWholeBoard) {
            fieldHidden = null;
        } else if (fieldHidden != null && fval.fieldHidden != null) {
            mergeRetain(fieldHidden, fval.fieldHidden);
        } else if (fieldHidden == null) {
            fieldHidden = cloneArray(fval.fieldHidden);
        }
        // The view may have changed above, so the cached area must be rebuilt.
        visibleArea = null;
        showNumbers |= fval.showNumbers;
        scaleNumbers |= fval.scaleNumbers;
        removeCaptured &= fval.removeCaptured;
        includePastToDiagram &= fval.includePastToDiagram;
    }

    @Override
    public void applyValue(Game game, Node node, Diagram d, boolean clearAfter) {
        // A new number restarts numbering at that value and turns off parity keeping, so it is not
        // adjusted to keep the previous number's parity.
        if (getNewNumber() != null) {
            int num = getNewNumber();
            d.setKeepMoveNumberParity(false);
            d.setNextMoveNumber(num);
        }
        boolean buildView = d.getGeneration().isAllowHide();
        // Bounds are set only where a figure starts. Whole board clears them; with no visible area
        // the diagram's existing bounds are kept.
        if (isStartFigure()) {
            d.setFigureNode(node);
            d.setDiagramTitle(getDiagramTitle());
            d.setExportName(getExportName());
            d.setPrintAreaApplied(buildView);
            if (getShowWholeBoard()) {
                d.setPrintBounds(null);
            } else if (getVisibleArea() != null) {
                d.setPrintBounds(getVisibleArea());
            }
        }
    }

    /**
     * Without a view or whole-board flag, existing bounds are re-applied only if the diagram
     * already has some. Otherwise bounds are set from this property and then applied.
     */
    public void applyBounds(Diagram d) {
        BoardArea view = getVisibleArea();
        boolean buildView = d.getGeneration().isAllowHide();
        if (view == null && !getShowWholeBoard()) {
            if (d.getPrintBounds() != null) {
                d.applyPrintBounds(buildView);
            }
        } else {
            if (getShowWholeBoard()) {
                d.setPrintBounds(null);
            } else if (view != null) {
                d.setPrintBounds(view);
            }
            d.applyPrintBounds(buildView);
        }
    }

    @Override
    public void clearValue(Game game, Node node, Diagram d) {
        // nothing to do
    }

    @Override
    public void transformExtra(Game g, BoardTransform trans) {
        // The transform moves the viewed points, so the cached area is cleared before they change.
        visibleArea = null;
        super.transformExtra(g, trans);
    }

    @Override
    public boolean isTransformExtra() {
        return true;
    }

    @Override
    public String toString() {
        return "ValueFigure(fieldStartFigure=" + fieldStartFigure + ", elements=" + getElements() + ", fieldHidden=" + fieldHidden + ", fieldShowWholeBoard=" + fieldShowWholeBoard + ", visibleArea=" + getVisibleArea() + ", fieldNewNumber=" + fieldNewNumber + ", showNumbers=" + isShowNumbers() + ", scaleNumbers=" + isScaleNumbers() + ", removeCaptured=" + isRemoveCaptured() + ", includePastToDiagram=" + isIncludePastToDiagram() + ", includePastMoves=" + getIncludePastMoves() + ")";
    }
}
