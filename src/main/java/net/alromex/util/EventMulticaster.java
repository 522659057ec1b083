package net.alromex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Thread-safe list of listeners with their types, in the order added. Every change copies the
 * list, so firing walks a snapshot and listeners may add or remove others meanwhile.
 */
public class EventMulticaster {
    private volatile Object[] entries = new Object[0]; // pairs: type, listener

    public synchronized <T> void add(Class<T> type, T l) {
        if (l == null)
            return;
        Object[] n = Arrays.copyOf(entries, entries.length + 2);
        n[entries.length] = type;
        n[entries.length + 1] = l;
        entries = n;
    }

    /** Removes the last added entry of this type and listener. */
    public synchronized <T> void remove(Class<T> type, T l) {
        Object[] e = entries;
        for (int i = e.length - 2; i >= 0; i -= 2) {
            if (e[i] == type && e[i + 1] == l) {
                Object[] n = new Object[e.length - 2];
                System.arraycopy(e, 0, n, 0, i);
                System.arraycopy(e, i + 2, n, i, e.length - i - 2);
                entries = n;
                return;
            }
        }
    }

    /** Listeners of the type, first added first. */
    public <T> Iterable<T> iterator(Class<T> type) {
        Object[] e = entries;
        List<T> result = new ArrayList<>();
        for (int i = 0; i < e.length; i += 2) {
            if (e[i] == type)
                result.add(type.cast(e[i + 1]));
        }
        return result;
    }

    /** Number of entries of all types. */
    public int getListenerCount() {
        return entries.length / 2;
    }

    /** The listener of entry i if it was added under the type, else null. */
    public <T> T getIfType(int i, Class<T> type) {
        Object[] e = entries;
        return 2 * i < e.length && e[2 * i] == type ? type.cast(e[2 * i + 1]) : null;
    }
}
