/*
 * Shows the property values of one family in a JTable backed by a PropertyTableModel, placed in
 * the base panel's info area. The model is rebuilt whenever the family changes, and each model
 * change resizes the first column to fit its contents. updateData refreshes the model from the
 * current node, then sets the title icon or title text from the value the model reports.
 */
package alromex.gui.editor;

import alromex.gui.setting.PropertyTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.Node;

public class GenericInfoPanel extends GenericBasePanel
        implements TableModelListener
{
    /**
     * The base constructor has already run setObjectSource while infoTable was still null, so the
     * first model is built here, once the table exists.
     */
    public GenericInfoPanel()
    {
        initComponents();
        initModel();
    }

    public void setExcluded(Set<String> exclude)
    {
        model.setExcluded(exclude);
    }

    /**
     * Detaches from the previous model before replacing it, so a discarded model no longer
     * triggers width updates. The new model gets the table-edit permission for the current family.
     * It returns early when the table has no columns, leaving column 0 without a renderer of its
     * own.
     */
    private void initModel()
    {
        if ( model != null )
        {
            model.removeTableModelListener(this);
        }
        model = new PropertyTableModel(family, editorFactory.allowTableEdit(family));
        model.addTableModelListener(this);
        infoTable.setModel(model);
        TableColumnModel cmodel = infoTable.getColumnModel();
        if ( cmodel.getColumnCount() < 1 )
        {
            return;
        }
        TableColumn col = cmodel.getColumn(0);
        DefaultTableCellRenderer renderer =
                new DefaultTableCellRenderer()
        {
            public Component getTableCellRendererComponent(
                    JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column)
            {
                return super.getTableCellRendererComponent(table, value,
                        isSelected, hasFocus, row, column);
            }
        };
        col.setCellRenderer(renderer);

    }

    public void setObjectSource(FamilyDef src)
    {
        super.setObjectSource(src);
        // called from the base constructor before the table exists
        if ( infoTable == null )
        {
            return;
        }
        initModel();
    }

    private void initComponents()
    { 
        infoTable = new JTable();
        getInfoPane().add(infoTable, BorderLayout.CENTER);
    }

    public void tableChanged(TableModelEvent e)
    {
        updateColumnWidth();
    }

    /**
     * Fixes column 0 to its widest rendered cell plus 4 pixels, with 10 as the floor. For example,
     * cells preferring 35 and 50 give 54, and cells all narrower than 10 give 14. With no rows the
     * column width is left unchanged.
     */
    private void updateColumnWidth()
    {
        TableColumnModel cmodel = infoTable.getColumnModel();
        if ( cmodel.getColumnCount() < 1 )
        {
            return;
        }
        TableColumn col = cmodel.getColumn(0);
        int rowCount = model.getRowCount();
        int width = 10;
        for (int row = 0; row < rowCount; row++)
        {
            TableCellRenderer renderer = infoTable.getCellRenderer(row, 0);
            Component component = renderer.getTableCellRendererComponent(
                    infoTable, model.getValueAt(row, 0), false, false, row, 0);
            width = Math.max(width, component.getPreferredSize().width);
        }
        width += 4;
        if ( rowCount > 0 )
        {
            col.setPreferredWidth(width);
            col.setMaxWidth(width);
            col.setMinWidth(width);
        }
    }

    /**
     * Commits an open cell edit through the table's cell editor; nothing happens when no cell is
     * being edited.
     */
    public void stopEditing()
    {
        if ( infoTable.isEditing() )
        {
            infoTable.getCellEditor().stopCellEditing();
        }
    }

    /**
     * When an icon is available it is set and the title text is left unchanged. Otherwise a
     * non-null title replaces the text, and when both are missing the previous title and icon
     * stay. The base result is returned unchanged.
     */
    public boolean updateData()
    {
        boolean result = super.updateData();
        if ( gameView != null )
        {
            Node node = gameView.getCurrentNode();
            // The table is refreshed even when the panel has just been hidden, and before the
            // icon and title are taken from its value.
            model.updateTable(gameView, node);
            ImageIcon icon = editorFactory.getEditIcon(gameView, family, model.getValue());
            if ( icon != null )
            {
                setTitleIcon(icon);
            }
            else
            {
                String title = editorFactory.getTitle(family, model.getValue());
                if ( title != null )
                {
                    setTitle(title);
                }
            }
        }
        return result;
    }

    /**
     * Opens the factory's editor on the node and value held by the model, which are those loaded
     * by the last updateData.
     */
    public void doEdit()
    {
        editorFactory.editProperty(gameView, model.getNode(), family, model.getValue());
    }

    private JTable infoTable;
    private PropertyTableModel model;
}
