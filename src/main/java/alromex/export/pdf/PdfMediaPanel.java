/*
 * Serves as the PDF settings panel, which has no controls. It lays out an empty area, passes
 * configurations through unchanged, and gives no help id or title.
 */
package alromex.export.pdf;

import alromex.gui.editor.BaseDialogContent;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

/**
 * PDF media property panel
 */
public class PdfMediaPanel extends JPanel implements BaseDialogContent {

    /**
     * Creates new form
     */
    public PdfMediaPanel() {
        initComponents();

    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Empty gaps give a preferred size of 448 by 230 that can shrink to zero or grow without
        // bound.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 448, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 230, Short.MAX_VALUE)
        );
    }// </editor-fold>

    @Override
    public Object applyToValue(Object val) {
        // Returns the same object; anything that is not a PdfMediaConfiguration throws
        // ClassCastException.
        return (PdfMediaConfiguration) val;
    }

    @Override
    public String getDialogHelpID() {
        return null;
    }

    @Override
    public String getDialogTitle() {
        return null;
    }

    @Override
    public void resetValue() {
        //Do nothing
    }

    @Override
    public void putNewValue(Object val) {
        // Only the cast is done, so a wrong type fails here and nothing is stored.
        PdfMediaConfiguration conf = (PdfMediaConfiguration) val;

    }
}
