package alromex.gui.util;

import java.awt.Component;

import javax.swing.ProgressMonitor;

/**
 * Task for GuiUtil.executeBlocking that reports its progress in a progress monitor. The monitor
 * is created before the task runs and closed after it.
 */
public abstract class MonitoredExecution implements Runnable {
    private final String message;
    private final int maximum;
    private ProgressMonitor monitor;

    public MonitoredExecution(String message, int maximum) {
        this.message = message;
        this.maximum = maximum;
    }

    public void createMonitor(Component parent) {
        monitor = new ProgressMonitor(parent, message, null, 0, maximum);
    }

    public ProgressMonitor getMonitor() {
        return monitor;
    }
}
