/*
 * Keeps the listeners of a settings object and, when a subclass fires a change, calls each one
 * with a new event whose source is this object.
 */
package alromex.gui.util;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of settings that tell listeners about their changes. A clone starts without listeners.
 */
public class SettingChangeNotifier {
    /**
     * Iteration runs on a snapshot of this copy-on-write list, so a listener may add or remove
     * listeners during fireSettingChange. The field is not final so that clone can replace it.
     */
    private CopyOnWriteArrayList<SettingChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addSettingChangeListener(SettingChangeListener l) {
        listeners.add(l);
    }

    public void removeSettingChangeListener(SettingChangeListener l) {
        listeners.remove(l);
    }

    protected void fireSettingChange() {
        SettingChangeEvent e = new SettingChangeEvent(this);
        for (SettingChangeListener l : listeners) {
            l.settingChanged(e);
        }
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        SettingChangeNotifier n = (SettingChangeNotifier) super.clone();
        // Without a fresh list the clone would share the original's list, and its changes would
        // notify the original's listeners.
        n.listeners = new CopyOnWriteArrayList<>();
        return n;
    }
}
