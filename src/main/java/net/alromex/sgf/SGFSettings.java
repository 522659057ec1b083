/*
 * Holds the SGF reading and writing preferences in one shared instance: character set handling,
 * variation style, treatment of CGoban circles, sets of property names to ignore or leave out of
 * printing, and a default diagram figure. saveOptions and loadOptions copy these values to and
 * from a SettingStorage under fixed keys, with the figure stored in the "diagram" sub-storage.
 * Callers reach the shared instance through getSGFSettings.
 */
package net.alromex.sgf;

import java.util.HashSet;
import java.util.Set;

import net.alromex.sgf.property.ValueFigure;
import net.alromex.sgf.view.DiagramElements;


public class SGFSettings {

    /**
     * Values for ignoreCGobanCircle; the default is CGOBAN2_CIRCLE_ALWAYS.
     */
    public final static int CGOBAN2_CIRCLE_NONE = 0;
    public final static int CGOBAN2_CIRCLE_WHEN_CGOBAN = 1;
    public final static int CGOBAN2_CIRCLE_ALWAYS = 2;


    private int variationStyle = 2;
    private int ignoreCGobanCircle = CGOBAN2_CIRCLE_ALWAYS;
    private String fieldCharacterSet = "UTF-8";
    private boolean autoCharacterSet = true;
    private boolean forceCharset = true;
    private boolean avoidText = false;

    private Set<String> ignoreProperty = getIgnorePropertySetDefault();
    /**
     * Fallback sets used by loadOptions when storage has no list. They are kept apart from the
     * live sets so that they stay unchanged.
     */
    private Set<String> ignoreDefault = getIgnorePropertySetDefault();
    private Set<String> noPrintProperty = getNoPrintPropertySetDefault();
    private Set<String> noPrintDefault = getNoPrintPropertySetDefault();
    
    private ValueFigure defaultFigure;
    private static SGFSettings sgfSet;
    

    private SGFSettings() {
    }

    /**
     * Created lazily on the first call and shared afterwards.
     */
    public static SGFSettings getSGFSettings() {
        if (sgfSet == null) {
            sgfSet = new SGFSettings();
        }
        return sgfSet;
    }

    /**
     * Returns a fresh instance with built-in defaults, independent of the shared one.
     */
    public SGFSettings getDefaultSettings() {
        return new SGFSettings();
    }


    /**
     * These keys must match those read in loadOptions; getDefaultFigure creates the figure if none
     * exists yet.
     */
    public void saveOptions(SettingStorage prop) {
        prop.setString("charsetNew", fieldCharacterSet);
        prop.setBoolean("charsetForce", forceCharset);
        prop.setBoolean("autocharset", autoCharacterSet);
        prop.setBoolean("avoidText", avoidText);
        prop.setInteger("property.st", variationStyle);
        prop.setInteger("ignoreCgobanCircle", ignoreCGobanCircle);
        
        prop.setWordList("property.ignore", ignoreProperty);
        prop.setWordList("property.noprint", noPrintProperty);
        getDefaultFigure().saveOptions(prop.getSubStorage("diagram"));
    }

    /**
     * Each value falls back to its current setting when the key is missing. The property sets are
     * cleared and refilled rather than replaced, so sets already handed out by
     * getIgnorePropertySet and getNoPrintPropertySet stay current.
     */
    public void loadOptions(SettingStorage prop) {
        fieldCharacterSet = prop.getString("charsetNew", fieldCharacterSet);
        forceCharset = prop.isBoolean("charsetForce", forceCharset);
        autoCharacterSet = prop.isBoolean("autocharset", autoCharacterSet);
        avoidText = prop.isBoolean("avoidText", avoidText);
        variationStyle = prop.getInteger("property.st", variationStyle);
        ignoreCGobanCircle = prop.getInteger("ignoreCgobanCircle", ignoreCGobanCircle);
        
        this.ignoreProperty.clear();
        this.ignoreProperty.addAll(prop.getWordList("property.ignore", ignoreDefault));
        
        this.noPrintProperty.clear();
        this.noPrintProperty.addAll(prop.getWordList("property.noprint", noPrintDefault));
        
        getDefaultFigure().loadOptions(prop.getSubStorage("diagram"));
    }

  
    public void setCharacterSet(String characterSet) {
        this.fieldCharacterSet = characterSet;
    }

    public String getCharacterSet() {
        return this.fieldCharacterSet;
    }

    public int getIgnoreCGobanCircle() {
        return ignoreCGobanCircle;
    }
    
    public void setIgnoreCGobanCircle(int ignoreCGobanCircle) {
        this.ignoreCGobanCircle = ignoreCGobanCircle;
    }

    /**
     * Returns the live set, so changes made by the caller change the settings.
     */
    public Set<String> getIgnorePropertySet() {
        return this.ignoreProperty;
    }
    
    private Set<String> getIgnorePropertySetDefault() {
        return new HashSet<String>();
    }

    public Set<String> getNoPrintPropertySet() {
        return this.noPrintProperty;
    }

    private Set<String> getNoPrintPropertySetDefault() {
        Set<String> def = new HashSet<String>();
        def.add("GWRIPC");
        def.add("GWRIEL");
        def.add("GWRIGI");
        def.add("GWRICI");
        def.add("GWRIEC");
        def.add("GWRVER");
        def.add("GWRIMEX");
        def.add("GWRILID");
        def.add("GWRIMEX");
        def.add("GWRITSU");
        def.add("GWRIEVA");
        def.add("GWRIMEV");
        def.add("GWRINEV");
        return def;
    }
    
    public int getVariationStyle() {
        return variationStyle;
    }
    
    public void setVariationStyle(int style) {
        variationStyle = style;
    }

    public ValueFigure getDefaultFigure() {
        if (defaultFigure == null) {
            defaultFigure = new ValueFigure(true);
        }
        return defaultFigure;
    }
    
    /**
     * Returns a clone, so edits do not alter the shared default figure.
     */
    public ValueFigure getDefaultFigureCopy() {
        return (ValueFigure)getDefaultFigure().clone();
    }
    public DiagramElements getDefaultFigureElementsCopy() {
        return (DiagramElements)getDefaultFigure().getElements().clone();
    }
    
    public boolean isAutoCharacterSet() {
        return autoCharacterSet;
    }

    public void setAutoCharacterSet(boolean autoCharacterSet) {
        this.autoCharacterSet = autoCharacterSet;
    }

    public boolean isForceCharacterSet() {
        return forceCharset;
    }

    public void setForceCharacterSet(boolean force) {
        forceCharset = force;
    }

    public boolean isAvoidText() {
        return avoidText;
    }

    public void setAvoidText(boolean avoidText) {
        this.avoidText = avoidText;
    }

}
