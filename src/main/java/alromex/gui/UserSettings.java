package alromex.gui;

import alromex.gui.setting.PropertySettingStorage;
import alromex.gui.view.BoardOptions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.view.DiagramElements;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.util.StreamUtil;

/**
 * The user's settings, kept in the configuration file that GuiUtil names in the configuration
 * directory. Parts of the program keep their settings in sub-storages, e.g. "alromex.gui". The
 * file is read on first use and written on save and at exit.
 */
public class UserSettings extends PropertySettingStorage {
    private static final Logger log = Logger.getLogger(UserSettings.class.getName());

    /** Event name of changed board options. */
    public static final String PROPERTY_BOARD_OPTIONS = "boardOptions";

    private static UserSettings settings;

    private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

    /**
     * The settings of the program, read from the file on the first call.
     */
    public static synchronized UserSettings getSettings() {
        if (settings == null) {
            settings = new UserSettings();
            settings.load();
            Runtime.getRuntime().addShutdownHook(new Thread(settings::save));
        }
        return settings;
    }

    private static File getFile(String name) {
        return new File(GuiUtil.getConfDir(), name);
    }

    /**
     * Reads the configuration file, or the previous version's file when there is none yet.
     */
    public void load() {
        File f = getFile(GuiUtil.getConfigurationFile());
        if (!f.exists()) {
            f = getFile(GuiUtil.getConfigurationFallback());
        }
        if (f.exists()) {
            Properties p = new Properties();
            try {
                StreamUtil.loadProperties(p, f);
                setConf(p);
            } catch (IOException e) {
                log.log(Level.WARNING, "Cannot read settings " + f, e);
            }
        }
    }

    /**
     * Writes the settings to the configuration file.
     */
    public synchronized void save() {
        File f = getFile(GuiUtil.getConfigurationFile());
        try (OutputStream out = new FileOutputStream(f)) {
            getConf().store(out, GuiUtil.name + " " + GuiUtil.getVersion());
        } catch (IOException e) {
            log.log(Level.WARNING, "Cannot write settings " + f, e);
        }
    }

    private BoardOptions boardOptions;
    private final DiagramGeneration[] generations = new DiagramGeneration[DiagramGeneration.DIAGRAM_GEN_COUNT];
    private final DiagramElements[] elements = new DiagramElements[DiagramGeneration.DIAGRAM_GEN_COUNT];

    /**
     * Board options kept under "alromex.board"; each change is stored and fired as
     * PROPERTY_BOARD_OPTIONS.
     */
    public synchronized BoardOptions getBoardOptions() {
        if (boardOptions == null) {
            SettingStorage st = getSubStorage("alromex.board");
            boardOptions = new BoardOptions();
            boardOptions.loadOptions(st);
            boardOptions.addSettingChangeListener(e -> {
                boardOptions.saveOptions(st);
                fireSettingsChanged(PROPERTY_BOARD_OPTIONS);
            });
        }
        return boardOptions;
    }

    /**
     * Diagram generation of a use (DiagramGeneration.DIAGRAM_GEN_*: 0 screen, 1 preview, 2 print).
     */
    public synchronized DiagramGeneration getDiagramGeneration(int inx) {
        if (generations[inx] == null) {
            generations[inx] = new DiagramGeneration(inx);
            generations[inx].loadElements("alromex.generation." + inx, this);
        }
        return generations[inx];
    }

    /**
     * Diagram elements of a use, indexed like getDiagramGeneration.
     */
    public synchronized DiagramElements getDiagramElements(int inx) {
        if (elements[inx] == null) {
            elements[inx] = new DiagramElements(inx);
            elements[inx].loadElements("alromex.elements." + inx, this);
        }
        return elements[inx];
    }

    public GuiSettings getGuiSettings() {
        return GuiSettings.getGuiSettings();
    }

    /**
     * Tells listeners that the settings named by property have changed, e.g.
     * PROPERTY_BOARD_OPTIONS. Listeners re-read what they use.
     */
    public void fireSettingsChanged(String property) {
        propertyChangeSupport.firePropertyChange(property, null, null);
    }

    public void addPropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.addPropertyChangeListener(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l) {
        propertyChangeSupport.removePropertyChangeListener(l);
    }
}
