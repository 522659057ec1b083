package alromex.gui.util;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Listener that holds its target only weakly, so the listener does not keep the target alive.
 * Once the target is collected, the listener removes itself from its source by calling the
 * source's "remove" + listener interface name method, e.g. removeGameChangeListener.
 */
public class WeakListener<T> {
    private final WeakReference<T> target;
    private final Class<?> listenerClass;
    private final Object source;

    public WeakListener(T target, Class<?> listenerClass, Object source) {
        this.target = new WeakReference<>(target);
        this.listenerClass = listenerClass;
        this.source = source;
    }

    /**
     * The target, or null once it is collected; the listener is then removed from the source.
     */
    public T getTarget() {
        T t = target.get();
        if (t == null && source != null) {
            try {
                Method m = source.getClass().getMethod("remove" + listenerClass.getSimpleName(),
                    listenerClass);
                m.invoke(source, this);
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                // no such remove method: the listener stays registered but does nothing
            }
        }
        return t;
    }
}
