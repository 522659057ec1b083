package alromex.gui;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

/**
 * Static helpers of the user interface: the text bundles and the locales they exist for.
 */
public class Utilities {
    /** The text bundles of the user interface. */
    public static final String[] TEXT_BUNDLES = {"alromex/text/GuiText", "alromex/text/EditText",
        "alromex/text/WizardText", "alromex/text/FormatText"};
    /** The locale of the base bundles, which every translation is checked against. */
    public static final Locale REFERENCE_LOCALE = Locale.ENGLISH;

    /** Bundle without falling back to the default locale, so a locale gets only its own texts. */
    private static final ResourceBundle.Control NO_FALLBACK =
        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    /**
     * The locales a GuiText translation exists for, the reference first, the rest by name. A new
     * list on each call, so callers may sort it.
     */
    public static ArrayList<Locale> shownLocales() {
        ArrayList<Locale> result = new ArrayList<>();
        for (Locale loc : Locale.getAvailableLocales()) {
            if (!loc.toString().isEmpty() && !loc.equals(REFERENCE_LOCALE)
                && Utilities.class.getResource("/" + TEXT_BUNDLES[0] + "_" + loc + ".properties") != null)
                result.add(loc);
        }
        result.sort(Comparator.comparing(Locale::toString));
        result.add(0, REFERENCE_LOCALE);
        return result;
    }

    /**
     * Every text of the locale: bundle name to key to text. Keys a translation lacks come from the
     * reference.
     */
    public static HashMap<String, HashMap<String, String>> getDistributedStrings(Locale loc) {
        HashMap<String, HashMap<String, String>> result = new HashMap<>();
        for (String name : TEXT_BUNDLES) {
            ResourceBundle b = ResourceBundle.getBundle(name, loc, NO_FALLBACK);
            HashMap<String, String> texts = new HashMap<>();
            for (String key : b.keySet())
                texts.put(key, b.getString(key));
            result.put(name, texts);
        }
        return result;
    }

    /** Accelerators of actions and menu items, not translated. */
    private static final String ACCELERATORS = "alromex/text/Accelerators";
    private static final Color EDIT_BACKGROUND = Color.WHITE;
    private static Locale sgfLocale;

    /** Text of key in GuiText. */
    public static String getString(String key) {
        return getString(TEXT_BUNDLES[0], key);
    }

    /** Text of key in the bundle, or the key itself when the bundle lacks it. */
    public static String getString(String bundle, String key) {
        String s = findString(bundle, key);
        return s != null ? s : key;
    }

    /** Action text (ACTION_x_NAME, _TT, _MN, _ICON) from GuiText, or null when there is none. */
    public static String getActionString(String key) {
        return findString(TEXT_BUNDLES[0], key);
    }

    /**
     * Accelerator of key, e.g. ACTION_UNDO: "std", "std|window" or "|window" KeyStroke texts, or
     * null.
     */
    public static String getAccelerator(String key) {
        return findString(ACCELERATORS, key);
    }

    private static String findString(String bundle, String key) {
        try {
            return ResourceBundle.getBundle(bundle).getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    /** Background of the board, tree and other editing areas. */
    public static Color getEditBackgroundColor() {
        return EDIT_BACKGROUND;
    }

    /** True for the first (left) button, unless the event asks for a popup menu. */
    public static boolean isFirstMouse(MouseEvent e) {
        return SwingUtilities.isLeftMouseButton(e) && !e.isPopupTrigger();
    }

    /** Locale of texts written into SGF files, null for the default locale. */
    public static void setSgfLocale(Locale loc) {
        sgfLocale = loc;
    }

    public static Locale getSgfLocale() {
        return sgfLocale;
    }
}
