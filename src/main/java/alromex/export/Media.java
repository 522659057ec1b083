package alromex.export;

import alromex.gui.editor.BaseDialogContent;

/**
 * An output media such as the screen or PDF. A media makes the contexts that paint on it.
 */
public abstract class Media {
    /** Output option bits of getOutputOptions. */
    public static final int OUTPUT_CLIPBOARD = 1;
    public static final int OUTPUT_PRINT = 2;
    public static final int OUTPUT_FILE = 4;

    private MediaConfiguration configuration;

    /**
     * Sets the default configuration; subclass constructors call this.
     */
    protected void init(MediaConfiguration conf) {
        configuration = conf;
    }

    public MediaConfiguration getConfiguration() {
        return configuration;
    }

    /** OUTPUT_ bits of the outputs this media can go to. */
    public abstract int getOutputOptions();

    public abstract MediaContext createContext(MediaConfiguration conf);

    /** Context with the default configuration. */
    public MediaContext createContext() {
        return createContext(configuration);
    }

    /** Shown name. */
    public abstract String getName();

    /** Stored id. */
    public abstract String getId();

    /** Panel that edits a configuration of this media. */
    public abstract BaseDialogContent getConfigurationPanel();

    @Override
    public String toString() {
        return getName();
    }
}
