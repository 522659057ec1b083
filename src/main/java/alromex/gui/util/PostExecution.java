package alromex.gui.util;

/**
 * Task for GuiUtil.executeBlocking: run works on a background thread, then runAfter on the event
 * thread.
 */
public interface PostExecution extends Runnable {
    void runAfter();
}
