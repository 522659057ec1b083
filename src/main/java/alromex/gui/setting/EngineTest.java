/*
 * A panel placed in a dialog that checks the analysis engine's configuration file and then runs an
 * engine test, appending every finding to a read-only text area. doTest reads the configured path
 * from GuiSettings, loads it as Properties and reports problems with numAnalysisThreads,
 * reportAnalysisWinratesAs and logDir. It then starts a background thread that calls
 * AnalysisState.test() and subscribes to the returned stream of lines. Results and errors reach
 * the text area through SwingUtilities.invokeLater and relabel the button from "Cancel" to
 * "Close". The button hides the dialog given to the constructor and calls
 * AnalysisState.cancelTest().
 */
package alromex.gui.setting;

import alromex.gui.GuiSettings;
import alromex.gui.analysis.AnalysisState;

import io.reactivex.rxjava3.core.Observable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import net.alromex.util.StreamUtil;

public class EngineTest extends JPanel {
    /**
     * Dialog hosting this panel; the close handler dereferences it, so the constructor argument
     * must not be null.
     */
    private JDialog dialog;
    /**
     * Assigned on the background test thread in doTest and never read back here.
     */
    private Observable<String> testResult;
    
    public EngineTest(JDialog d) {
        initComponents();
        dialog = d;
    }

    /**
     * The text area starts with "Testing engine...", so each later message is appended below that
     * line.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        closeButton = new JButton();
        jScrollPane1 = new JScrollPane();
        testingMessage = new JTextArea();

        FormListener formListener = new FormListener();

        closeButton.setText("Cancel");
        closeButton.addActionListener(formListener);

        testingMessage.setEditable(false);
        testingMessage.setColumns(40);
        testingMessage.setLineWrap(true);
        testingMessage.setRows(10);
        testingMessage.setText("Testing engine...");
        jScrollPane1.setViewportView(testingMessage);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The flexible 0..411 gap pushes the button to the trailing edge while the scroll pane
        // spans the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 411, Short.MAX_VALUE)
                        .addComponent(closeButton))
                    .addComponent(jScrollPane1))
                .addContainerGap())
        );
        // The scroll pane prefers 212 pixels and takes any extra height, with the button below it.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 212, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(closeButton)
                .addContainerGap())
        );
    }//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton closeButton;
    private JScrollPane jScrollPane1;
    private JTextArea testingMessage;
    // End of variables declaration//GEN-END:variables

    private class FormListener implements ActionListener {
        FormListener() {}
        public void actionPerformed(ActionEvent evt) {
            if (evt.getSource() == closeButton) {
                EngineTest.this.closeButtonActionPerformed(evt);
            }
        }
    }

    /**
     * Runs for both "Cancel" and "Close": the dialog is only hidden, and cancelTest is called even
     * when the test has already finished.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        dialog.setVisible(false);
        AnalysisState.cancelTest();
    }//GEN-LAST:event_closeButtonActionPerformed

    /**
     * Rebuilds the whole text each time; the leading newline keeps each message on its own line.
     * doTest calls it directly, while the test thread reaches it only through invokeLater.
     */
    private void addMessage(String txt) {
         testingMessage.setText(testingMessage.getText() + "\n" + txt);
    }
    
    /**
     * The configuration checks run synchronously and only add messages; the engine test below
     * starts in every case, even when no configuration path is set.
     */
    public void doTest() {
        
        GuiSettings gs = GuiSettings.getGuiSettings();
        String conf = gs.getAnalysisConfig();
        if (conf == null || conf.isBlank())
            addMessage("katago configuration file not set.");
        else {
            // FileNotFoundException is caught before IOException because it is a subclass; in the
            // other order the "not found" message could never appear.
            File f = new File(conf);
            Properties prop = new Properties();
            try {
                StreamUtil.loadProperties(prop, f);
                String threads = prop.getProperty("numAnalysisThreads");
                if (threads == null || threads.isBlank())
                    addMessage("Configuration: numAnalysisThreads is missing or empty. Please set numAnalysisThreads = 3");
                else {
                    try {
                        // Example: "2" reports "numAnalysisThreads is 2", "4" passes silently,
                        // "three" lands in the catch as not a number.
                        int th = Integer.parseInt(threads);
                        if (th < 3)
                            addMessage("Configuration: numAnalysisThreads is " + th + ". Please set numAnalysisThreads = 3");
                    }
                    catch (NumberFormatException e) {
                        addMessage("Configuration: numAnalysisThreads is not a number. Please set numAnalysisThreads = 3");
                    }
                }
                String reportColor = prop.getProperty("reportAnalysisWinratesAs");
                if (reportColor == null || reportColor.isBlank()) {
                    addMessage("Configuration: reportAnalysisWinratesAs is missing or empty. Please set reportAnalysisWinratesAs = BLACK.");
                }
                else {
                    // Compared ignoring case, so "black" passes while "WHITE" is reported.
                    if (!reportColor.equalsIgnoreCase("BLACK"))
                        addMessage("Configuration: reportAnalysisWinratesAs is " + reportColor + ". Please set reportAnalysisWinratesAs = BLACK.");
                }
                String logDir = prop.getProperty("logDir");
                // Only a non-blank logDir is reported; a missing one is fine.
                if (logDir != null && !logDir.isBlank()) {
                    addMessage("Configuration: logDir is set, please ensure that katago has rights to write the log, or remove the logDir configuration.");
                }
            }
            catch (FileNotFoundException ex) {
                addMessage("Configuration not found: " + conf);
            }
            catch (IOException ex) {
                addMessage("Cannot read configuration: " + conf);
            }
        }
        
        // Now testing the AI
        new Thread() {
            // Runs off the Swing event thread so that starting and waiting on the test does not
            // freeze the dialog.
            public void run() {
                try {
                    testResult = AnalysisState.test();
                    // Each emitted line is posted separately; the label is set on every emission,
                    // which changes nothing after the first. An error of the stream is shown as
                    // the catch below shows one.
                    testResult.subscribe(t -> SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            addMessage(t);
                            closeButton.setText("Close");
                        }
                        
                    }), t -> SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            addMessage("error " + t.getMessage());
                            closeButton.setText("Close");
                        }
                        
                    }));
                }
                catch (Throwable t) {
                    // Catches anything thrown while starting or subscribing; a Throwable without a
                    // message shows as "error null".
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            addMessage("error " + t.getMessage());
                            closeButton.setText("Close");
                        }
                        
                    });
                    
                }
            }
        }.start();
    }
}
