package alromex.tools;

import alromex.gui.setting.SettingDescription;
import alromex.gui.setting.SettingsFile;
import alromex.gui.setting.SettingsGroup;
import alromex.gui.util.SettingChangeEvent;
import alromex.gui.util.SettingChangeListener;
import alromex.gui.util.SettingSet;

import java.util.Locale;

/**
 * The settings file for debug settings. No GUI here.
 *
 */
public class DebugSettings extends SettingsFile {

    /** Id of the debug configuration. */
    public static final String DEBUG_CONFIG
            = "DEBUG_CONFIGURATION"; //$NON-NLS-1$

    /** Id of the setting whether to write a debug log stream. */
    public static final String DEBUG_WRITE_LOG
            = "WRITE_LOG"; //$NON-NLS-1$

    /** Id of the setting whether to disable the delay on exit. */
    public static final String DEBUG_DISABLE_DELAY
            = "DISABLE_EXIT_DELAY"; //$NON-NLS-1$

    /** Id of the setting whether to write data for manual translation. */
    public static final String DEBUG_TRANSLATING
            = "TRANSLATING"; //$NON-NLS-1$

    /** Id of the setting whether to use the manual translation. */
    public static final String DEBUG_USE_TRANSLATION
            = "USE_TRANSLATION"; //$NON-NLS-1$

    /** Id of the setting for the manual translation language. */
    public static final String DEBUG_TRANSLATION_LANGUAGE
            = "TRANSLATION_LANGUAGE"; //$NON-NLS-1$


    /** The name of the debug property file name. */
    public static final String DEBUG_SETTINGFILE = "debug31.cfgx"; //$NON-NLS-1$

    /** Listener that saves the configuration after it was modified. */
    private SettingChangeListener settingListener = new SettingChangeListener() {
        // Every change rewrites the whole debug file at once.
        public void settingChanged(SettingChangeEvent e) {
            save(DEBUG_SETTINGFILE);
        }
    };

    // --- DebugSettings Group ---

    /** The debug settings definition. */
    protected static SettingSet settings =
    new SettingSet(new SettingDescription[] {
        new SettingDescription.BooleanNormal(DEBUG_WRITE_LOG, Boolean.FALSE),
        new SettingDescription.BooleanNormal(DEBUG_DISABLE_DELAY, Boolean.FALSE),
        new SettingDescription.BooleanNormal(DEBUG_TRANSLATING, Boolean.FALSE),
        new SettingDescription.BooleanNormal(DEBUG_USE_TRANSLATION, Boolean.FALSE),
        new SettingDescription.LocaleSetting(DEBUG_TRANSLATION_LANGUAGE)
    });

    /**
     * The debug group, i.e. the top level configuration.
     *
     */
    protected static class DebugGroup extends SettingsGroup {

        /** The setting values. */
        Object[] values = settings.getDefaultValues();

        /**
         * The group's values begin as the defaults from settings. That static field is declared
         * above dset, so it is already set when dset's constructor builds this group.
         */
        public String getId() {
            return DEBUG_CONFIG;
        }

        public SettingSet getSettings() {
            return settings;
        }

        protected Object[] getSettingValues() {
            return values;
        }

    }

    // --- SettingsFile ---

    /** The central single instance of this settings file. */
    private static DebugSettings dset = new DebugSettings();

    /**
     * Private constructor, see getDebugSettings().
     *
     */
    private DebugSettings() {
        // Instance fields such as debugSettings and settingListener are initialized before this
        // body runs. The group is added before read so the loaded values land in it. The listener
        // is added after read so loading cannot trigger a save back.
        addGroup(debugSettings);
        read(DEBUG_SETTINGFILE);
        addSettingChangeListener(settingListener);
    }

    /**
     * Access to the config settings file.
     *
     * @return The single instance of this settings file.
     */
    public static synchronized DebugSettings getDebugSettings() {
        // dset is created during class initialization, so every call returns the same instance.
        return dset;
    }

    // --- Debug Settings Group ---

    /** The group holding the debug settings. */
    protected DebugGroup debugSettings = new DebugGroup();

    /**
     * Returns the current state of the write debug log enable.
     * @return The enable state.
     */
    public boolean isWriteLog() {
        // The unboxing cast would throw if the value were null; the default is false.
        return (Boolean) debugSettings.getSettingValue(DEBUG_WRITE_LOG);
    }

    public void setWriteLog(boolean v) {
        // The value is autoboxed. If the group reports the change, the listener saves the file
        // immediately.
        debugSettings.setSettingValue(DEBUG_WRITE_LOG, v);
    }
    /**
     * Returns the current state of disable exit delay.
     * @return The enable state.
     */
    public boolean isDelayedExitDisabled() {
        return (Boolean) debugSettings.getSettingValue(DEBUG_DISABLE_DELAY);
    }

    public void setDelayedExitDisabled(boolean v) {
        debugSettings.setSettingValue(DEBUG_DISABLE_DELAY, v);
    }

    /**
     * Returns whether data for manual translation is written.
     * @return The enable state.
     */
    public boolean isTranslating() {
        return (Boolean) debugSettings.getSettingValue(DEBUG_TRANSLATING);
    }

    public void setTranslating(boolean v) {
        debugSettings.setSettingValue(DEBUG_TRANSLATING, v);
    }
    /**
     * Returns whether the manual translation is used.
     * @return The enable state.
     */
    public boolean isUseTranslation() {
        return (Boolean) debugSettings.getSettingValue(DEBUG_USE_TRANSLATION);
    }

    public void setUseTranslation(boolean v) {
        debugSettings.setSettingValue(DEBUG_USE_TRANSLATION, v);
    }

    /**
     * Returns the language of the manual translation.
     * @return The translation locale.
     */
    public Locale getTranslationLanguage() {
        return (Locale) debugSettings.getSettingValue(DEBUG_TRANSLATION_LANGUAGE);
    }

    public void setTranslationLanguage(Locale v) {
        debugSettings.setSettingValue(DEBUG_TRANSLATION_LANGUAGE, v);
    }
}
