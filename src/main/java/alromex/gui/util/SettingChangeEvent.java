package alromex.gui.util;

import java.util.EventObject;

/**
 * A setting of the source has changed; listeners re-read what they use.
 */
public class SettingChangeEvent extends EventObject {
    public SettingChangeEvent(Object source) {
        super(source);
    }
}
