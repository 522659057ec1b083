/*
 * Reads and writes GUI preferences as typed values under fixed keys, with each getter supplying
 * its own default when a key is unset. The single instance listens to the whole UserSettings
 * object. Any event from there refreshes the main variation character in SgfTextUtil and is passed
 * on to this object's listeners as a generic event. Setters differ: some fire that generic event,
 * the single-instance and widescreen setters fire a named event with old and new values, and the
 * rest fire nothing. The SGF locale is cached in a field and pushed to Utilities through
 * initSettings and setSgfLocale.
 */
package alromex.gui;

import alromex.platf.NativeFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Locale;

import net.alromex.sgf.SettingStorage;
import net.alromex.sgf.text.SgfTextUtil;

/**
 * GUI preferences kept in the "alromex.gui" sub-storage of UserSettings. One shared instance
 * relays setting changes to its own listeners.
 */
public class GuiSettings implements PropertyChangeListener {
	/**
	 * Fetched once in the constructor; every key read or written below is relative to this
	 * sub-storage.
	 */
	private SettingStorage storage;

	public static final String PROPERTY_GUIVALUE = "guivalue";
	public static final String PROPERTY_USE_SINGLE_INSTANCE = "useSingleInstance";
	public static final String PROPERTY_WIDESCREEN_OPTIMIZE = "widescreenOptimized";
	
	/**
	 * Created lazily by getGuiSettings and then reused.
	 */
	private static GuiSettings dset;
	
	protected PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(
			this);
	
	/**
	 * Stays null until getSgfLocale finds a stored language or setSgfLocale assigns a value.
	 */
	private Locale sgfLocale;
	
	
	/**
	 * Runs for every event UserSettings fires and does not check the property name, so any change
	 * there produces a generic event here.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Re-reads the stored character so SgfTextUtil also follows values changed through
		// UserSettings and not through setMainVariationChar.
		SgfTextUtil.setMainVariationChar(getMainVariationChar());		
		fireChangeEvent();
	}
	
	private GuiSettings() {
		UserSettings set = UserSettings.getSettings();
		storage = set.getSubStorage("alromex.gui");
		set.addPropertyChangeListener(this);
	}
	
	/**
	 * The first call builds the instance and registers it on UserSettings; later calls return that
	 * same object, so only one listener is added.
	 */
	public static GuiSettings getGuiSettings() {
		if (dset == null) {
			dset = new GuiSettings();
		}
		return dset;
	}
	
	/**
	 * Pushes the stored locale into Utilities, or null when no language is stored, so SGF text
	 * uses it without a setSgfLocale call.
	 */
	public static void initSettings() {
		Utilities.setSgfLocale(getGuiSettings().getSgfLocale());
	}
	
	public String getTempPath() {
		return storage.getString("temppath", "");
	}
	
	public void setTempPath(String path) {
		storage.setString("temppath", path);
	}
	
	public int getDefaultViewMode() {
		return storage.getInteger("view.defaultmode", 0);
	}
	
	public void setDefaultViewMode(int mode) {
		storage.setInteger("view.defaultmode", mode);
	}
	
	public int getMoveIconSize() {
		return storage.getInteger("view.moveiconsize", 22);
	}
	
	public void setMoveIconSize(int size) {
		storage.setInteger("view.moveiconsize", size);
		// Unlike the temp path and view mode setters above, the icon size setter notifies
		// listeners.
		fireChangeEvent();
	}
	
	public boolean isUseSingleInstance() {
		return storage.isBoolean("view.usesingleinstance", false);
	}
	
	public void setUseSingleInstance(boolean useSingle) {
		// The old value is read before writing so the event carries both values;
		// PropertyChangeSupport skips the event when they are equal, for example when setting true
		// while already true.
		boolean oldSingle = isUseSingleInstance();
		storage.setBoolean("view.usesingleinstance", useSingle);
		propertyChangeSupport.firePropertyChange(PROPERTY_USE_SINGLE_INSTANCE,
				oldSingle, isUseSingleInstance());
	}
	
	public boolean isWideScreenOptimized() {
		// An unset key falls back to the platform's native default, so the result can differ
		// between systems until the user stores a value.
		return storage.isBoolean("view.widescreenoptimized", 
				NativeFactory.getNativeUtil().defaultToWidescreen());
	}
	
	public void setWideScreenOptimized(boolean useWide) {
		// The old value comes from the getter, so an unset key is compared with the platform
		// default: with a default of true, setting true fires no event.
		boolean oldUse = isWideScreenOptimized();
		storage.setBoolean("view.widescreenoptimized", useWide);
		propertyChangeSupport.firePropertyChange(PROPERTY_WIDESCREEN_OPTIMIZE,
				oldUse, isWideScreenOptimized());
	}
	
	private void fireChangeEvent() {
		// PropertyChangeSupport fires whenever old and new are both null, so this event always
		// reaches listeners, which must re-read the values they need.
		propertyChangeSupport.firePropertyChange(PROPERTY_GUIVALUE, null, null);		
	}
	
	public void addPropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.addPropertyChangeListener(l);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener l) {
		propertyChangeSupport.removePropertyChangeListener(l);
	}
	public boolean isSaveBackup() {
		return storage.isBoolean("file.savebackup", false);
	}
	public void setSaveBackup(boolean saveBackup) {
		storage.setBoolean("file.savebackup", saveBackup);
	}
	
	public boolean isSmallIcon() {
		return storage.isBoolean("ui.smallicon", false);
	}
	public void setSmallIcon(boolean smallIcon) {
		storage.setBoolean("ui.smallicon", smallIcon);
		fireChangeEvent();
	}
	
	public boolean isShowAllSelected() {
		return storage.isBoolean("ui.showallselected", false);
	}
	public void setShowAllSelected(boolean showAllSelected) {
		storage.setBoolean("ui.showallselected", showAllSelected);
	}
	
	/**
	 * Returns null, not an empty string, when no directory is stored.
	 */
	public String getArchiveDirectory() {
		return storage.getString("file.archiveDirectory", null);
	}
	public void setArchiveDirectory(String archiveDirectory) {
		storage.setString("file.archiveDirectory", archiveDirectory);
	}
	
	/**
	 * Defaults to true, unlike the other file flags here.
	 */
	public boolean isNoTempHistory() {
		return storage.isBoolean("file.noTempHistory", true);
	}
	public void setNoTempHistory(boolean noTempHistory) {
		storage.setBoolean("file.noTempHistory", noTempHistory);
	}
	
	public boolean isArchiveTemp() {
		return storage.isBoolean("file.archiveTemp", false);
	}
	public void setArchiveTemp(boolean archiveTemp) {
		storage.setBoolean("file.archiveTemp", archiveTemp);
	}
	
	public Locale getSgfLocale() {
		// Storage is read only while the cache is null; when no language is stored the field stays
		// null and the keys are read again on the next call.
		if (sgfLocale == null) {
			String lang = storage.getString("sgflocale.language", null);
			String country = storage.getString("sgflocale.country", null);
			String variant = storage.getString("sgflocale.variant", null);
			// A missing or empty language means the default locale, which is returned as null.
			if (lang == null || lang.length() == 0) {
			} else if (variant == null || variant.length() == 0) {
				// Two-argument form when no variant is stored, for example language "en" and
				// country "GB" give en_GB.
				sgfLocale = new Locale(lang, country);
			} else {
				sgfLocale = new Locale(lang, country, variant);
			}
		}
		return sgfLocale;
	}
	/**
	 * Set the SGF locale, or NULL for default locale.
	 * @param loc new locale
	 */
	public void setSgfLocale(Locale loc) {
		// Setting the cache directly means getSgfLocale returns loc without reading storage.
		sgfLocale = loc;
		String lang = null;
		String country = null;
		String variant = null;
		if (loc != null) {
			lang = loc.getLanguage();
			country = loc.getCountry();
			variant = loc.getVariant();
		}
		// A null loc writes null to all three keys. Locale getters return empty strings for absent
		// parts, so a locale without a variant stores an empty variant and is later rebuilt with
		// the two-argument constructor.
		storage.setString("sgflocale.language", lang);
		storage.setString("sgflocale.country", country);
		storage.setString("sgflocale.variant", variant);
		
		// setup for SGF text locale
		Utilities.setSgfLocale(sgfLocale);
	}
	
	public char getMainVariationChar() {
		// Only the first character counts: an uppercase ASCII letter or NUL is returned as stored,
		// and anything else, including an empty string, yields 'Z'. For example "Ab" gives 'A' and
		// "b" gives 'Z'.
		String s = storage.getString("view.mainvariation", "Z");
		if (s.length() > 0) {
			char ch =  s.charAt(0);
			if ((ch >= 'A' && ch <= 'Z') || ch == 0) {
				return ch;
			}
		}
		return 'Z';
	}
	public void setMainVariationChar(char ch) {
		storage.setString("view.mainvariation", String.valueOf(ch));
		// Any char is stored, but one outside A–Z other than NUL reads back as 'Z'.
		fireChangeEvent();
	}
	
	public boolean isEnableAnalysis() {
		return storage.isBoolean("analysis.enable", false);
	}
	public void setEnableAnalysis(boolean enable) {
		storage.setBoolean("analysis.enable", enable);
	}
	
	public String getAnalysisPath() {
		// Analysis paths default to null when unset, so callers get null rather than an empty
		// string.
		return storage.getString("analysis.path", null);
	}
	public void setAnalysisPath(String path) {
		storage.setString("analysis.path", path);
	}
	
	public String getAnalysisNetwork() {
		return storage.getString("analysis.network", null);
	}
	public void setAnalysisNetwork(String path) {
		storage.setString("analysis.network", path);
	}

	public String getAnalysisConfig() {
		return storage.getString("analysis.config", null);
	}
	public void setAnalysisConfig(String path) {
		storage.setString("analysis.config", path);
	}

	public int getAnalysisIterations() {
		return storage.getInteger("analysis.iterations", 20000);
	}
	public void setAnalysisIterations(int iter) {
		storage.setInteger("analysis.iterations", iter);
	}
	
	public int getInitialIterations() {
		return storage.getInteger("analysis.init.iterations", 20);
	}
	public void setInitialIterations(int iter) {
		storage.setInteger("analysis.init.iterations", iter);
	}
	
	public int getAreaIterations() {
		return storage.getInteger("analysis.area.iterations", 1000);
	}
	public void setAreaIterations(int iter) {
		storage.setInteger("analysis.area.iterations", iter);
	}

	
	
}
