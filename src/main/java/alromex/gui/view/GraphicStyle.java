/*
 * Holds the output style for one of five targets: screen, print, clipboard, export and screen
 * preview. It covers black-and-white, raster and vector grid sizes, margins, a generation id and
 * option, and an ordered set of active output formats. Most setters fire a setting change. Every
 * path that touches formats goes through checkActiveFormat, which trims them to the allowed set:
 * the clipboard media ids for clipboard, or the medias of the export generation for export. Other
 * types, or an unknown generation, have no limit. Styles are saved to and loaded from a
 * SettingStorage under fixed keys.
 */
package alromex.gui.view;

import alromex.export.ExportGeneration;
import alromex.export.Media;
import alromex.export.MediaFactory;
import alromex.gui.util.SettingChangeNotifier;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.alromex.sgf.SettingStorage;

public class GraphicStyle extends SettingChangeNotifier implements Cloneable {
  final public static int STYLE_COUNT = 5;
  final public static int STYLE_SCREEN = 0;
  final public static int STYLE_PRINT = 1;
  final public static int STYLE_CLIPBOARD = 2;
  final public static int STYLE_EXPORT = 3;
  final public static int STYLE_SCREEN_PRE = 4;

  /**
   * Indexed by type, so getName throws ArrayIndexOutOfBoundsException for a type outside 0 to 4.
   */
  private static final String[] STYLE_NAME = { "Screen", "Print", "ClipVect", "Export", "ScreenPreview" };

  private int type;
  private boolean bw;

  /**
   * Raster grid. Defaults to 18 pixels. 
   */
  private double rasterGrid = 18;
  /**
   * Vector grid. 
   */
  private double vectorGrid = 11.905512142181397;

  /**
   * Set only in setType. rasterOk is true for screen, screen preview, clipboard and export, and
   * vectorOk for print, clipboard and export.
   */
  private boolean rasterOk = false;
  private boolean vectorOk = false;

  private boolean useMargins = true;

  private String generation;
  /**
   * Simple setting to control printing
   */
  private String generationOption;
  /**
   * A LinkedHashSet keeps insertion order, and the first element counts as the active format.
   */
  private LinkedHashSet<String> activeFormats = new LinkedHashSet<String>();

  public Object clone() {
    try {
      GraphicStyle s = (GraphicStyle) super.clone();
      // The format set is copied so a clone and its source never change each other's formats. The
      // other fields are primitives or Strings.
      s.activeFormats = new LinkedHashSet<String>(activeFormats); 
      return s;
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public GraphicStyle(int styleType) {
    setType(styleType);
  }

  public GraphicStyle() {
    this(STYLE_SCREEN);
  }

  public String getName() {
    return STYLE_NAME[type];
  }

  /**
   * If there are multiple active formats, e.g. clipboard.
   */
  public boolean isMultipleActiveFormats() {
    return type == STYLE_CLIPBOARD;
  }

  /**
   * All clipboard formats for the clipboard style, otherwise null.
   */
  public String[] getAllFormats() {
    if (type == STYLE_CLIPBOARD) {
      return mediaToId(MediaFactory.getFactory().getClipboardMedia());
    }
    return null;
  }

  /**
   * A null result means any format is allowed. For export, the set follows the current generation
   * id.
   */
  private Set<String> getAllAllowed() {
    if (type == STYLE_CLIPBOARD) {
      String[] formats = getAllFormats();
      LinkedHashSet<String> all = new LinkedHashSet<String>();
      all.addAll(Arrays.asList(formats));
      return all;
    }
    else if (type == STYLE_EXPORT) {
      ExportGeneration g = MediaFactory.getFactory().getExportGenerationById(generation);
      if (g!=null)
        return g.getAllExportMedias();
    }
    return null;
  }

  private String[] mediaToId(Media[] m) {
    String[] names = new String[m.length];
    for (int ct = 0; ct < m.length; ct++)
      names[ct] = m[ct].getId();
    return names;
  }

  public void addActiveFormat(String format) {
    // Except for clipboard, adding a format replaces the existing one.
    if (!isMultipleActiveFormats())
      activeFormats.clear();
    if (format != null)
      activeFormats.add(format);
    checkActiveFormat(true);
  }

  public void removeActiveFormat(String format) {
    activeFormats.remove(format);
    checkActiveFormat(true);
  }

  public boolean isActiveFormat(String format) {
    return getActiveFormats().contains(format);
  }

  /**
   * Example: a clipboard style with allowed {a, b} and active {c}. retainAll drops c, the set is
   * empty, so a is added and a change fires. The modified flag lets callers force the event even
   * when nothing was trimmed.
   */
  private void checkActiveFormat(boolean modified) {
    Set<String> allowed = getAllAllowed();
    if (allowed != null) {
      if (activeFormats.retainAll(allowed))
        modified = true;
    }

    // Refills an empty set with the first allowed format in iteration order. With no limit, an
    // empty set stays empty.
    if (activeFormats.size() == 0 && allowed != null && allowed.size() > 0) {
      activeFormats.add(allowed.iterator().next());
      modified = true;
    }
    if (modified)
      fireSettingChange();
  }

  /**
   * Even a read can trim the formats and fire a setting change. It returns a LinkedHashSet copy in
   * order, despite the HashSet return type.
   */
  public HashSet<String> getActiveFormats() {
    checkActiveFormat(false);
    return new LinkedHashSet<String>(activeFormats);
  }

  public void setActiveFormats(Set<String> active) {
    activeFormats.clear();
    activeFormats.addAll(active);
    checkActiveFormat(true);
  }

  public String getActiveFormat() {
    // get first in list
    HashSet<String> active = getActiveFormats();
    if (active.isEmpty())
      return null;
    return active.iterator().next();
  }

  /**
   * The new format goes first, and for clipboard the earlier formats follow it. Example: active
   * {x, y}, then setActiveFormat(y) gives {y, x}, because the duplicate y is ignored by addAll. A
   * null format is ignored with no event.
   */
  public void setActiveFormat(String format) {
    if (format == null)
      return;

    HashSet<String> active = getActiveFormats();
    
    activeFormats = new LinkedHashSet<String>();
    activeFormats.add(format);

    if (isMultipleActiveFormats())
      activeFormats.addAll(active);
    
    checkActiveFormat(true);
  }

  /**
   * Formats are stored as formats.0 up to formats.n-1, with n under format.count. Grids are
   * narrowed to float, so vectorGrid loses digits on a round trip.
   */
  public void saveStyle(SettingStorage prop) {
    prop.setBoolean("bw", bw);
    prop.setString("generation", generation);
    prop.setString("generationoption", generationOption);

    prop.setFloat("rastergrid", (float) rasterGrid);
    prop.setFloat("vectorgrid", (float) vectorGrid);

    Iterator<String> iter = getActiveFormats().iterator();
    int ct = 0;
    while (iter.hasNext()) {
      String id = iter.next();
      prop.setString("formats." + ct, id);
      ct++;
    }
    prop.setInteger("format.count", Integer.valueOf(ct));
  }

  /**
   * Each current value is the default for a missing key. A missing count gives an empty set, which
   * checkActiveFormat then fills from the allowed set.
   */
  public void loadStyle(SettingStorage prop) {
    bw = prop.isBoolean("bw", bw);
    generation = prop.getString("generation", generation);
    generationOption = prop.getString("generationoption", generationOption);

    rasterGrid = prop.getFloat("rastergrid", (float) rasterGrid);
    vectorGrid = prop.getFloat("vectorgrid", (float) vectorGrid);

    // Entries missing within the stored count are skipped.
    int cnt = prop.getInteger("format.count", 0);
    activeFormats.clear();
    for (int ct = 0; ct < cnt; ct++) {
      String id = prop.getString("formats." + ct, null);
      if (id != null)
        activeFormats.add(id);
    }
    checkActiveFormat(true);
  }

  public double getRasterGrid() {
    return rasterGrid;
  }

  public void setRasterGrid(double rasterGrid) {
    this.rasterGrid = rasterGrid;
    fireSettingChange();
  }

  public double getVectorGrid() {
    return vectorGrid;
  }

  public void setVectorGrid(double vectorGrid) {
    this.vectorGrid = vectorGrid;
    fireSettingChange();
  }

  public boolean isRasterOk() {
    return rasterOk;
  }

  public boolean isVectorOk() {
    return vectorOk;
  }

  public String getGeneration() {
    return generation;
  }

  public void setGeneration(String gen) {
    generation = gen;
    // A new generation changes the allowed export formats, so the active formats are checked
    // again. An event fires even if nothing changes.
    checkActiveFormat(true);
  }

  public String getGenerationOption() {
    return generationOption;
  }

  public void setGenerationOption(String generationOption) {
    this.generationOption = generationOption;
    fireSettingChange();
  }

  public boolean isBw() {
    return bw;
  }

  public void setBw(boolean bw) {
    this.bw = bw;
    fireSettingChange();
  }

  public int getType() {
    return type;
  }
  
  /**
   * Private and called only by the constructor, so the type is fixed for the object's life. Screen
   * types are in colour without margins, and the rest are black-and-white with margins.
   */
  private void setType(int styleType) {
    type = styleType;
    if (styleType == STYLE_SCREEN || styleType == STYLE_SCREEN_PRE) {
      bw = false;
      rasterOk = true;
      useMargins = false;
    }
    else {
      bw = true;
      vectorOk = true;
      rasterOk = styleType == STYLE_CLIPBOARD || styleType==STYLE_EXPORT;
      useMargins = true;
    }
    fireSettingChange();
  }

  public boolean isUseMargins() {
    return useMargins;
  }

  public void setUseMargins(boolean useMargins) {
    this.useMargins = useMargins;
    fireSettingChange();
  }
}
