/*
 * Registered in place of a property change listener, it passes each event to the target while the
 * target is still reachable. Once the target is collected, getTarget returns null and tries to
 * unregister this wrapper from the source, and that event is dropped.
 */
package alromex.gui.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Property change listener that forwards to a weakly held listener, see WeakListener.
 */
public class WeakPropertyChangeListener extends WeakListener<PropertyChangeListener>
    implements PropertyChangeListener {

    public WeakPropertyChangeListener(PropertyChangeListener l, Object source) {
        super(l, PropertyChangeListener.class, source);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        PropertyChangeListener l = getTarget();
        if (l != null) {
            l.propertyChange(evt);
        }
    }
}
