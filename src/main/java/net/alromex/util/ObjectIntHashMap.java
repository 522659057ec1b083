package net.alromex.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Map from objects to int counts. The subclass fixes how keys compare.
 */
public abstract class ObjectIntHashMap<K> {
    private final Map<K, Integer> map;

    protected ObjectIntHashMap(Map<K, Integer> map) {
        this.map = map;
    }

    public int get(K key, int def) {
        Integer v = map.get(key);
        return v == null ? def : v;
    }

    /** Sets the value; with keepOld an existing value stays. */
    public void put(K key, int value, boolean keepOld) {
        if (keepOld)
            map.putIfAbsent(key, value);
        else
            map.put(key, value);
    }

    @Override
    public String toString() {
        return map.toString();
    }

    /** Keys compare with equals. */
    public static class EqualComparison<K> extends ObjectIntHashMap<K> {
        public EqualComparison() {
            super(new HashMap<>());
        }
    }
}
