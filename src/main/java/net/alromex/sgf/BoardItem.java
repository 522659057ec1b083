/*
 * Models what is shown at a single board intersection. It holds at most one object of each kind
 * (stone, label, markup, dimming, territory), plus derived auto and navigation labels and an
 * evaluation. Objects arrive through addBoardObject or the setters, and clearItem resets
 * everything to the defaults. The query methods apply fixed priorities, such as label text over
 * auto labels, when choosing what to display.
 */
package net.alromex.sgf;

import net.alromex.sgf.board.BoardDimming;
import net.alromex.sgf.board.BoardLabel;
import net.alromex.sgf.board.BoardMarkup;
import net.alromex.sgf.board.BoardSetup;
import net.alromex.sgf.board.BoardTerritory;
import net.alromex.sgf.view.BoardCharSequence;
import net.alromex.sgf.view.PositionEvaluation;

/**
 * An intersection of the goban.
 */
public class BoardItem implements Cloneable
{
    /**
     * Bit 1 means dimmed and bit 2 means viewed. The default of 2 starts each item viewed but not
     * dimmed, and clearItem restores the same value.
     */
    private short attributes = 2; // viewed
    private boolean viewStoneNumber = false;
    private boolean absStoneNumber = false;
    private BoardSetup stone;
    private BoardLabel label;
    private BoardMarkup symbol;
    private BoardDimming dimming;
    private BoardTerritory territory;
    private String autoLabel = null;
    private String navigationLabel = null;
    private int navigationSymbol = 0;
    private PositionEvaluation evaluation;

    /**
     * Picks what identifies the item, in this order: a stone whose number is shown, then a label
     * with non-null text, then the auto label. Returns null when none applies.
     */
    public Object getReferenceObject()
    {
        if (getStone() != null && isViewStoneNumber())
            return getStone();
        else if (getLabel() != null && getLabel().getLabel() != null)
            return getLabel();
        else if (getAutoLabel() != null)
            return getAutoLabel();
        return null;
    }

    public void clearItem()
    {
        attributes = 2;
        viewStoneNumber = false;
        absStoneNumber = false;
        stone = null;
        label = null;
        symbol = null;
        dimming = null;
        territory = null;
        evaluation = null;
        autoLabel = null;
        navigationLabel = null;
        navigationSymbol = 0;
    }

    public int getStoneColor()
    {
        if (stone == null)
            return 0;

        return stone.getColor();
    }

    public void addBoardObject(BoardObject obj)
    {
        // Stores the object in the slot for its type, replacing any earlier one, and ignores
        // objects of other types. A stone also switches number display on when its cached number
        // is positive and off otherwise.
        if (obj instanceof BoardSetup)
        {
            stone = (BoardSetup)obj;
            viewStoneNumber = stone.getCachedNumber() > 0;
        }
        else if (obj instanceof BoardLabel)
        {
            label = (BoardLabel)obj;
        }
        else if (obj instanceof BoardMarkup)
        {
            symbol = (BoardMarkup)obj;
        }
        else if (obj instanceof BoardDimming)
        {
            dimming = (BoardDimming)obj;
        }
        else if (obj instanceof BoardTerritory)
        {
            territory = (BoardTerritory)obj;
        }
    }

    public boolean isEmpty()
    {
        // navigationLabel and navigationSymbol are not checked, so an item holding only navigation
        // data counts as empty.
        return stone == null && label == null && symbol == null && dimming == null && territory == null && evaluation == null && autoLabel == null;
    }

    public boolean hasBoardObject(BoardObject obj)
    {
        // Compares references, so an equal but distinct object gives false. The evaluation and
        // string labels are not checked.
        return stone == obj || label == obj || symbol == obj || dimming == obj || territory == obj;
    }

    public boolean hasContent()
    {
        return stone != null || label != null || symbol != null;
    }
    
    /**
     * @return whether the board item has anything to display
     */
    public boolean hasText()
    {
        // Unlike hasContent, this also counts autoLabel and navigationLabel, and it counts a stone
        // only while its number is shown.
        return (stone != null && viewStoneNumber) || label != null   || 
                symbol != null || autoLabel != null || navigationLabel != null;
    }

    public boolean isDimmed()
    {
        return (attributes & 1) != 0;
    }

    public boolean isViewed()
    {
        return (attributes & 2) != 0;
    }

    public boolean hasEvaluation()
    {
        // An evaluation with neither a move nor a policy evaluation counts as absent.
        return evaluation != null && (
                evaluation.getMoveEval() != null || evaluation.getPolicyEval() != null);
    }

    public BoardItem clone()   // JCLEAN_IGNORE
    {
        try
        {
            // The copy is shallow: it shares the stone, label, markup, dimming, territory and
            // evaluation objects with this item.
            return (BoardItem)super.clone();
        }
        catch (CloneNotSupportedException ex)
        {
            return null;
        }
    }

    public int getSymbolNro()
    {
        // A markup symbol takes priority. Otherwise BoardCharSequence turns the auto label into a
        // symbol number, and 0 means no symbol.
        if (symbol != null)
        {
            return symbol.getSymbol();
        }
        else
        {
            String lbl = getAutoLabel();
            if (lbl != null)
                return BoardCharSequence.autoText2Symbol(lbl);
        }
        return 0;
    }

    public String getLabelString()
    {
        String txt = label != null ? label.getLabel() : null;
        if (txt != null && txt.length() > 0)
            return txt;
        // A one-character auto label that maps to a symbol is drawn as that symbol by
        // getSymbolNro, so no text is returned for it.
        if (autoLabel != null && autoLabel.length() == 1 && BoardCharSequence.autoText2Symbol(autoLabel)>0)
            return null;
        return autoLabel;
    }

    public String getLabelNaviString()
    {
        String s = getLabelString();
        // The navigation label is used only when no label string is found.
        return s != null ? s : getNavigationLabel();
    }

    public int getMoveNumber(int offset)
    {
        // Relative numbering subtracts the offset. A cached number of 57 with offset 50 gives 7,
        // or 57 when absolute numbering is set. No stone, or a cached number of 0, gives 0.
        if (stone != null && stone.getCachedNumber() != 0)
            return stone.getCachedNumber() - (isAbsStoneNumber() ? 0 : offset);
        return 0;
    }

    // Standard getters/setters below ...
    
    public short getAttributes()
    {
        return attributes;
    }

    public void setAttributes(short attributes)
    {
        this.attributes = attributes;
    }

    public boolean isViewStoneNumber()
    {
        return viewStoneNumber;
    }

    public void setViewStoneNumber(boolean viewStoneNumber)
    {
        this.viewStoneNumber = viewStoneNumber;
    }

    public boolean isAbsStoneNumber()
    {
        return absStoneNumber;
    }

    public void setAbsStoneNumber(boolean absStoneNumber)
    {
        this.absStoneNumber = absStoneNumber;
    }

    public BoardSetup getStone()
    {
        return stone;
    }

    public void setStone(BoardSetup stone)
    {
        this.stone = stone;
    }

    public BoardLabel getLabel()
    {
        return label;
    }

    public void setLabel(BoardLabel label)
    {
        this.label = label;
    }

    public BoardMarkup getSymbol()
    {
        return symbol;
    }

    public void setSymbol(BoardMarkup symbol)
    {
        this.symbol = symbol;
    }

    public BoardDimming getDimming()
    {
        return dimming;
    }

    public void setDimming(BoardDimming dimming)
    {
        this.dimming = dimming;
    }

    public BoardTerritory getTerritory()
    {
        return territory;
    }

    public void setTerritory(BoardTerritory territory)
    {
        this.territory = territory;
    }

    public String getAutoLabel()
    {
        return autoLabel;
    }

    public void setAutoLabel(String autoLabel)
    {
        this.autoLabel = autoLabel;
    }

    public String getNavigationLabel()
    {
        return navigationLabel;
    }

    public void setNavigationLabel(String navigationLabel)
    {
        this.navigationLabel = navigationLabel;
    }

    public int getNavigationSymbol()
    {
        return navigationSymbol;
    }

    public void setNavigationSymbol(int navigationSymbol)
    {
        this.navigationSymbol = navigationSymbol;
    }

    public PositionEvaluation getEvaluation()
    {
        return evaluation;
    }

    public void setEvaluation(PositionEvaluation evaluation)
    {
        this.evaluation = evaluation;
    }
}
