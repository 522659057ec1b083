/*
 * Keeps settings as strings in one Properties table and reads them back as typed values, falling
 * back to the caller's default when a key is absent or its text does not parse. Every access goes
 * through getConf, so a table swapped in with setConf is seen at once by all methods, including
 * SubStorage views made earlier. getSubStorage hands out views that join a dotted prefix onto each
 * key and forward to this object, so nested groups share one flat table. Word lists are kept as
 * space-joined strings.
 */
package alromex.gui.setting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import net.alromex.sgf.SettingStorage;

/**
 * SettingStorage backed by a Properties table holding every value as a string. Setters taking a
 * default delete the key when the value equals it, so the table holds only non-default settings.
 */
public class PropertySettingStorage implements SettingStorage {
    
    /**
     * This table is the only state. It starts empty, so every getter returns its default until
     * values are set or setConf supplies a table.
     */
    private Properties conf = new Properties();

    /**
     * Returns the field itself, so changes made through the returned table are seen by every
     * getter and setter here.
     */
    public Properties getConf() {
        return conf;
    }

    /**
     * SubStorage views read through getConf, so they see the replacement table.
     */
    public void setConf(Properties conf) {
        this.conf = conf;
    }

    public PropertySettingStorage() {
    }

    @Override
    public boolean isBoolean(String key, boolean def) {
        // Stored text other than "true" in any case, such as "yes" or "1", reads as false, not as
        // def; only an absent key returns def.
        String val = getConf().getProperty(key);
        if (val != null)
            def = val.equalsIgnoreCase("true");
        return def;
    }

    @Override
    public Integer getInteger(String key, Integer def) {
        // Integer.parseInt does not trim, so " 7" fails like "3.5" and returns def; text outside
        // the int range also fails the parse and gives def.
        String val = getConf().getProperty(key);
        
        if (val != null) {
            try {
                return Integer.parseInt(val);
            }
            catch (NumberFormatException e) {
                return def;
            }
        }
        else
            return def;
    }

    @Override
    public long getLong(String key, long def) {
        // Same fallback rules as getInteger, with the wider long range.
        String val = getConf().getProperty(key);
        
        if (val != null) {
            try {
                return Long.parseLong(val);
            }
            catch (NumberFormatException e) {
                return def;
            }
        }
        else
            return def;
    }

    @Override
    public float getFloat(String key, float def) {
        // def is overwritten only after a successful parse, so bad text leaves it unchanged.
        try {
            String val = getConf().getProperty(key);
            if (val != null)
                def = Float.parseFloat(val);
        }
        catch (NumberFormatException e) {
        }
        return def;
    }

    @Override
    public String getString(String key, String def) {
        // Unlike the other getters this uses get, which does not consult a defaults table set on
        // the Properties object.
        String val = (String) getConf().get(key);
        if (val != null)
            return val;
        return def;
    }

    @Override
    public void setBoolean(String key, boolean val) {
        // Stores "true" or "false", which isBoolean reads back exactly.
        getConf().setProperty(key, String.valueOf(val));
    }

    @Override
    public void setInteger(String key, Integer val) {
        // A null value deletes the key rather than storing "null".
        if (val != null) {
            getConf().setProperty(key, String.valueOf(val));
        }
        else
            getConf().remove(key);
    }

    @Override
    public void setLong(String key, long val) {
        getConf().setProperty(key, String.valueOf(val));
    }

    @Override
    public void setFloat(String key, float val) {
        // String.valueOf gives text such as "0.5" or "NaN", and both parse back in getFloat.
        getConf().setProperty(key, String.valueOf(val));
    }

    @Override
    public void setString(String key, String val) {
        if (val == null)
            getConf().remove(key);
        else
            getConf().setProperty(key, val);
    }

    @Override
    public void setBoolean(String key, boolean val, boolean def) {
        if (val == def)
            removeKey(key);
        else
            setBoolean(key, val);
            
    }

    /**
     * Compares the primitives, then boxes val through the Integer overload of setInteger.
     */
    public void setInteger(String key, int val, int def) {
        if (val == def)
            removeKey(key);
        else
            setInteger(key, val);
    }
    @Override
    public void setInteger(String key, Integer val, Integer def) {
        // val == def covers both being null; equals handles equal Integers that are different
        // objects. A null val with non-null def reaches setInteger, which removes the key, so null
        // never leaves an entry.
        if (val == def || ((def != null) && (val != null) && def.equals(val)))
            removeKey(key);
        else
            setInteger(key, val);
    }

    @Override
    public void setLong(String key, long val, long def) {
        if (val == def)
            removeKey(key);
        else
            setLong(key, val);
    }

    @Override
    public void setFloat(String key, float val, float def) {
        // With float ==, NaN never equals itself, so a NaN value is stored even when def is NaN;
        // 0.0f and -0.0f compare equal and remove the key.
        if (val == def)
            removeKey(key);
        else
            setFloat(key, val);
    }

    @Override
    public void setString(String key, String val, String def) {
        // The same reference, including both null, removes the key; a null val with non-null def
        // reaches setString, which removes it too.
        if (val != def && ((def == null) || (val == null) || !def.equals(val)))
            setString(key, val);
        else
            removeKey(key);
    }
    public void removeKey(String key) {
        getConf().remove(key);
    }

    @Override
    public void removeAll(String key) {
        // Removing through the key-set iterator deletes from the table itself without a
        // ConcurrentModificationException. The prefix "a." removes "a.b" and "a.c.d" but not "ab",
        // and an empty prefix matches every key.
        Iterator<Object> iter = getConf().keySet().iterator();
        while (iter.hasNext()) {
            String storedKey = (String) iter.next();
            if (storedKey != null && storedKey.startsWith(key))
                iter.remove();
        }
    }

    @Override
    public List<String> getWordList(String key, Collection<String> val) {
        // An absent key returns a new list copied from val, so the caller can change the result
        // without touching val. A stored empty string gives an empty list, not val.
        String v = getString(key, null);
        if (v == null)
            return new ArrayList<>(val);
        // split drops trailing empty strings, so the trailing space written by setWordList adds no
        // element: "a b " gives [a, b].
        String[] words = v.isEmpty() ? new String[0] : v.split(" ");
        ArrayList<String> al = new ArrayList<String>(words.length);
        al.addAll(Arrays.asList(words));
        return al;
    }

    @Override
    public void setWordList(String key, Collection val) {
        // Each element, the last included, is followed by one space: [a, b] is stored as "a b ".
        // An element that contains a space reads back as several words, and an empty collection
        // stores "", which getWordList returns as an empty list.
        StringBuilder sb = new StringBuilder();
        Iterator iter = val.iterator();
        while (iter.hasNext()) {
            sb.append(iter.next().toString());
            sb.append(" ");
        }
        setString(key, sb.toString());
    }

    @Override
    public SettingStorage getSubStorage(String key) {
        // Makes sure the prefix ends in a dot, so getSubStorage("view") leads to keys such as
        // "view.x".
        if (!key.endsWith(".")) {
            key = key + ".";
        }
        return new SubStorage(this, key);
    }

    /**
     * View that prefixes every key with subkey and forwards to the parent; it holds no values
     * itself.
     */
    class SubStorage implements SettingStorage {
        /**
         * Always the root storage, also for nested views, so each call forwards once to the real
         * table.
         */
        PropertySettingStorage parent;
        String subkey;
        /**
         * key arrives from getSubStorage already ending in a dot.
         */
        SubStorage(PropertySettingStorage p, String key) {
            parent = p; subkey = key;
        }
        
        /**
         * Joins with exactly one dot: ("a.", "b"), ("a", ".b"), ("a.", ".b") and ("a", "b") all
         * give "a.b".
         */
        private String mergeKey(String k1, String k2) {
            if (k1.endsWith(".") != k2.startsWith(".")) {
                return k1 + k2;
            }
            else if (k1.endsWith(".") || k2.startsWith("."))
                return k1 + k2.substring(1);
            else
                return k1 + "." + k2;
            
        }
        
        @Override
        public float getFloat(String key, float def) { return parent.getFloat(mergeKey(subkey, key), def); }
        @Override
        public Integer getInteger(String key, Integer def) { return parent.getInteger(mergeKey(subkey, key), def); }
        @Override
        public long getLong(String key, long def) { return parent.getLong(mergeKey(subkey, key), def); }
        @Override
        public String getString(String key, String def) { return parent.getString(mergeKey(subkey, key), def); }
        @Override
        public boolean isBoolean(String key, boolean def) { return parent.isBoolean(mergeKey(subkey, key), def); }
        @Override
        public void setBoolean(String key, boolean val) { parent.setBoolean(mergeKey(subkey, key), val); }
        @Override
        public void setFloat(String key, float val) { parent.setFloat(mergeKey(subkey, key), val); }
        @Override
        public void setInteger(String key, Integer val) {  parent.setInteger(mergeKey(subkey, key), val); }
        @Override
        public void setLong(String key, long val) {  parent.setLong(mergeKey(subkey, key), val); }
        @Override
        public void setString(String key, String val) {  parent.setString(mergeKey(subkey, key), val); }
        @Override
        public void setBoolean(String key, boolean val, boolean def) { parent.setBoolean(mergeKey(subkey, key), val, def); }
        @Override
        public void setFloat(String key, float val, float def) { parent.setFloat(mergeKey(subkey, key), val, def); }
        @Override
        public void setInteger(String key, Integer val, Integer def) {  parent.setInteger(mergeKey(subkey, key), val, def); }
        @Override
        public void setLong(String key, long val, long def) {  parent.setLong(mergeKey(subkey, key), val, def); }
        @Override
        public void setString(String key, String val, String def) {  parent.setString(mergeKey(subkey, key), val, def); }
        public void removeKey(String key) { parent.removeKey(mergeKey(subkey, key)); }
        @Override
        public void removeAll(String key) { parent.removeAll(mergeKey(subkey, key)); }
        @Override
        public List<String> getWordList(String key, Collection<String> def) { return parent.getWordList(mergeKey(subkey, key), def); }
        @Override
        public void setWordList(String key, Collection<String> val) { parent.setWordList(mergeKey(subkey, key), val); }
        @Override
        public SettingStorage getSubStorage(String key) {
            // Example: subkey "a." and key "b" leave "b" after the first check, the second check
            // makes it "b.", and mergeKey gives "a.b.". The new view also forwards to the root
            // parent rather than to this view, so the prefix is applied once. An empty key fails
            // at charAt(0).
            if (key.charAt(0) != '.' && subkey.charAt(subkey.length() - 1) != '.')
                key = "." +key;
            if (key.charAt(key.length() - 1) != '.')
                key = key + ".";
            return new SubStorage(parent, mergeKey(subkey, key));
        }
    }
}
