package alromex.gui.util;

import net.alromex.sgf.SettingStorage;

/**
 * A named set of settings that is kept in the user settings. A kind of settings has a few presets,
 * numbered from 0, that reset() restores.
 */
public abstract class SavedSettings implements Cloneable {
    private final int defaultValue;
    private String id;
    private String name;

    public SavedSettings(int inx) {
        defaultValue = inx;
    }

    /** Number of presets of this kind. */
    public abstract int getDefaultCount();

    /** New settings with preset inx. */
    public abstract SavedSettings createInitial(int inx);

    /** The preset these settings started from. */
    public int getDefaultValue() {
        return defaultValue;
    }

    /** Restores the preset; subclasses set their own fields after calling this. */
    public void reset() {
        id = getClass().getSimpleName() + " " + defaultValue;
        name = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void saveOptions(SettingStorage prop) {
        prop.setString("id", id);
        prop.setString("name", name);
    }

    public void loadOptions(SettingStorage prop) {
        id = prop.getString("id", id);
        name = prop.getString("name", name);
    }

    @Override
    public String toString() {
        return name;
    }
}
