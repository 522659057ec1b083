package alromex.gui.wizard;

import alromex.gui.Utilities;
import alromex.gui.editor.AreaSelectPanel;
import alromex.gui.editor.BaseWizardPage;
import alromex.gui.editor.BoardContentPanel;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.BoardItem;
import net.alromex.sgf.selection.UserSelectionEvent;
import net.alromex.sgf.selection.UserSelectionListener;
import net.alromex.sgf.view.Diagram;

/**
 * The wizard page for entering/selecting the player move for a copy node
 * operation.
 *
 */
public class CopyMoveSelectPage extends BaseWizardPage implements
        UserSelectionListener {

    /** The panel that is used to select a maybe empty area. */
    private AreaSelectPanel areaPanel;

    /** The board content panel allowing user interaction. */
    private BoardContentPanel boardPanel;

    /** Constructor. */
    public CopyMoveSelectPage() {
        initComponents();
        // The area panel exists only after initComponents, so the listener must be registered
        // after it; from then on every selection change refreshes the board panel.
        areaPanel.getSelection().addUserSelectionListener(this);
    }

    /**
     * Selection changed,  update the position diagram.
     *
     * @param evt The selection event.
     */
    public void selectionModified(UserSelectionEvent evt) {
        // Any selection other than a single point passes null, which clears the shown item.
        boardPanel.setBoardItem(getSelectedItem());
    }

    /**
     * Initializes the components and the layout.
     */
    private void initComponents() {
        boardPanel = new BoardContentPanel();
        areaPanel = new AreaSelectPanel();

        setHeaderText(Utilities.getString(
                "alromex/text/WizardText", "COPYWIZARD_MOVE_CAP")); //$NON-NLS-1$ //$NON-NLS-2$
        // single point selection
        areaPanel.setSelectionMode(0);

        // The board panel keeps its preferred width and the area panel takes the rest, shrinking
        // to 0 and growing without limit.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                    layout.createSequentialGroup().addComponent(boardPanel,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        LayoutStyle.ComponentPlacement.RELATED).addComponent(
                        areaPanel, GroupLayout.DEFAULT_SIZE,
                        0, Short.MAX_VALUE)));
        // Both panels sit at the top; the area panel stretches vertically while the board panel
        // keeps its preferred height, with a gap below.
        layout.setVerticalGroup(layout.createParallelGroup(
                GroupLayout.Alignment.LEADING).addGroup(
                    layout.createSequentialGroup().addGroup(layout.createParallelGroup(
                            GroupLayout.Alignment.TRAILING).addComponent(areaPanel,
                            GroupLayout.Alignment.LEADING,
                            0, 0,
                            Short.MAX_VALUE).addComponent(boardPanel,
                            GroupLayout.Alignment.LEADING,
                            GroupLayout.PREFERRED_SIZE,
                            GroupLayout.DEFAULT_SIZE,
                            GroupLayout.PREFERRED_SIZE)).addContainerGap()));
    }

    /**
     * Returns the board item at the currently selected point.
     * @return The selected item, or null if none.
     *
     **/
    private BoardItem getSelectedItem() {
        BoardArea area = areaPanel.getSelection().getPoint();
        // Empty and multi-point selections both give null.
        if (area.size() != 1) {
            return null;
        }
        // For a one-point area the low corner is that point; the board is indexed by x first, then
        // y.
        return areaPanel.getDiagram().getBoard()[area.getLowX()][area.getLowY()];
    }

    // --- Page interface ---

    /**
     * Sets the diagram, the current position.
     *
     * @param d The current position diagram.
     */
    public void setDiagram(Diagram d) {
        areaPanel.setDiagram(d);
    }

    /**
     * Returns the selected board item. It is either the item at the selected
     * point or, if no point is selected, the item shown in the board panel.
     *
     * @return The selected BoardItem, can be null.
     */
    public BoardItem getItem() {
        // With no single point selected, this falls back to whatever the board panel shows, for
        // example the item given to setItem.
        BoardItem b = getSelectedItem();
        if (b != null) {
            return b;
        }
        return boardPanel.getBoardItem();
    }

    /**
     * Clears the selection and shows the given item.
     *
     * @param item The item to show.
     */
    public void setItem(BoardItem item) {
        // The selection is cleared first. If clearing reports a selection change, the board panel
        // is reset to null, and setting the item afterwards keeps it shown.
        areaPanel.setAreas(null);
        boardPanel.setBoardItem(item);
    }

    /**
     * Sets the selected / current position.
     *
     * @param area The selected position, only used if it is a single point.
     */
    public void setSelectedArea(BoardArea area) {
        // Areas of any other size are ignored and the previous selection stays.
        if (area.size() == 1) {
            areaPanel.setAreas(area);
        }
    }

}
