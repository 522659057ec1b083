/*
 * Callback through which a settings object reports a change, fired by SettingChangeNotifier.
 */
package alromex.gui.util;

import java.util.EventListener;

public interface SettingChangeListener extends EventListener {
    void settingChanged(SettingChangeEvent e);
}
