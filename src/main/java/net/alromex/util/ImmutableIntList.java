/*
 * Presents the numbers 0 to size-1 as a read-only list without storing them; AbstractList builds
 * iteration and the rest on get and size.
 */
package net.alromex.util;

import java.util.AbstractList;

/**
 * Read-only list of the numbers 0 to size-1.
 */
public class ImmutableIntList extends AbstractList<Integer> {
    private final int size;

    public ImmutableIntList(int size) {
        this.size = size;
    }

    @Override
    public Integer get(int index) {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException(index);
        return index;
    }

    @Override
    public int size() {
        return size;
    }
}
