/*
 * A dialog content panel that lets the user pick a Locale from a list whose first row stands for
 * the system default, held as null. The list starts from Utilities.shownLocales(); Show All swaps
 * in every Locale the JVM reports, filled in the run step of GuiUtil.executeBlocking and installed
 * in its runAfter step. setDataModel sorts localeList and rebuilds the list model, while
 * saveSelected and updateSelected carry the choice through selectedLocale across each rebuild.
 * Dialog code preselects with putNewValue and reads the choice back through applyToValue.
 */
package alromex.gui.setting;

import alromex.gui.GuiUtil;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.editor.EditUtil;
import alromex.gui.util.PostExecution;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;

public class LanguageSelectionPanel  extends JPanel implements BaseDialogContent {
    
    /** Creates new form LanguageSelectionPanel */
    public LanguageSelectionPanel() {
        // initComponents must come first because setDataModel uses languageList.
        initComponents();
        localeList = Utilities.shownLocales();
        setDataModel();
    }
    
    /**
     * The scroll pane fills and grows with the panel; the Show All button stays at the top of its
     * cell.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new JScrollPane();
        languageList = new JList<>();
        showAll = new JButton();

        FormListener formListener = new FormListener();

        setLayout(new GridBagLayout());

        languageList.addMouseListener(formListener);
        jScrollPane1.setViewportView(languageList);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(jScrollPane1, gridBagConstraints);

        showAll.setText(EditUtil.getString("LANGSEL_SHOW_ALL"));
        showAll.addActionListener(formListener);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(showAll, gridBagConstraints);
    }//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList<String> languageList;
    private javax.swing.JButton showAll;
    // End of variables declaration//GEN-END:variables
    
     // Code for dispatching events from components to event handlers.
    
    private class FormListener implements java.awt.event.ActionListener, java.awt.event.MouseListener {
        FormListener() {}
        public void actionPerformed(java.awt.event.ActionEvent evt) {
            // One listener serves both components, so events are routed by their source.
            if (evt.getSource() == showAll) {
                LanguageSelectionPanel.this.showAllActionPerformed(evt);
            }
        }
        
        public void mouseClicked(java.awt.event.MouseEvent evt) {
            if (evt.getSource() == languageList) {
                LanguageSelectionPanel.this.languageListMouseClicked(evt);
            }
        }
        
        /**
         * The remaining MouseListener methods are required by the interface and do nothing.
         */
        public void mouseEntered(java.awt.event.MouseEvent evt) {
        }
        
        public void mouseExited(java.awt.event.MouseEvent evt) {
        }
        
        public void mousePressed(java.awt.event.MouseEvent evt) {
        }
        
        public void mouseReleased(java.awt.event.MouseEvent evt) {
        }
    }

    private void languageListMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_languageListMouseClicked
        if (evt.getClickCount() > 1);
    }//GEN-LAST:event_languageListMouseClicked

    private void showAllActionPerformed(ActionEvent evt) {//GEN-FIRST:event_showAllActionPerformed
        // run only fills a separate list; localeList is replaced in runAfter, after the current
        // choice is saved and the old row cleared, so setDataModel carries it across the swap.
        GuiUtil.executeBlocking(this, new PostExecution() {
            // Collected in the handler so the displayed localeList is untouched until runAfter.
            ArrayList<Locale> newList = new ArrayList<>();
          public void run() {
            for (Locale loc : Locale.getAvailableLocales()) {
                newList.add(loc);
            }
          }
          public void runAfter() {
            saveSelected();
            languageList.clearSelection();
            localeList = newList;
            setDataModel();
          }
        });
    }//GEN-LAST:event_showAllActionPerformed

    /**
     * Saves the selection before sorting, because the sort reorders localeList and the selected
     * row would then point at a different locale. Example: [de_DE, fr] sorts to "French" then
     * "German (Germany)", giving rows "French (fr)" and "German (Germany) (de_DE)" after the
     * default row.
     */
    private void setDataModel() {
        saveSelected();
        Collections.sort(localeList, new Comparator<Locale>() {
            @Override
            public int compare(Locale v1, Locale v2) {
                // Plain String.compareTo, so the order is case-sensitive by character code rather
                // than locale-aware.
                return v1.getDisplayName().compareTo(v2.getDisplayName());
            }
        });
        ListModel<String> langModel = new AbstractListModel<String>() {
            @Override
            public int getSize() { return localeList.size() + 1; }
            @Override
            public String getElementAt(int inx) {
                if (inx == 0) return EditUtil.getString("LANGSEL_SYSTEM_DEFAULT");
                Locale loc = localeList.get(inx - 1);
                return loc.getDisplayName() + " (" + loc.toString() + ")";
            }
        };
        languageList.setModel(langModel);
        updateSelected();
    }
    
    /**
     * List row i+1 shows element i; row 0 is the system default.
     */
    private ArrayList<Locale> localeList;
    /**
     * null means the system default row.
     */
    private Locale selectedLocale;
    
    /**
     * With no row selected the previous selectedLocale is kept; row 0 maps to null, other rows
     * shift down by one.
     */
    private void saveSelected() {
        if (languageList.getSelectedIndex() < 0)
            return;
        
        if (languageList.getSelectedIndex() == 0) {
            selectedLocale = null;
        }
        else
            selectedLocale = localeList.get(languageList.getSelectedIndex() - 1);
    }
    
    /**
     * If the locale is absent from localeList, no row stays selected; if it appears twice, the
     * later row wins.
     */
    private void updateSelected() {
        if (selectedLocale == null)
            languageList.setSelectedIndex(0);
        else {
            languageList.clearSelection();
            for (int ct = 0; ct < localeList.size(); ct++) {
                if (selectedLocale.equals(localeList.get(ct)))
                    languageList.setSelectedIndex(ct + 1);
            }
        }
    }
    
    public Locale getSelectedLocale() {
        // Refreshes from the live selection first so a stale field is never returned.
        saveSelected();
        return selectedLocale;
    }

    @Override
    public Object applyToValue(Object val) {
        // The incoming value is ignored; the result is the current choice, possibly null.
        return getSelectedLocale();
    }

    @Override
    public String getDialogHelpID() {
        return "alromex.dialogs.selectlanguage";
    }

    @Override
    public String getDialogTitle() {
        return EditUtil.getString("LANGSEL_CAP");
    }

    public void setSelectedLocale(Locale loc) {
        selectedLocale = loc;
        updateSelected();
    }
    
    @Override
    public void resetValue() {
        
    }

    @Override
    public void putNewValue(Object val) {
        // A non-Locale value fails the cast; null selects the system default row.
        Locale loc = (Locale) val;
        setSelectedLocale(loc);
    }
}
