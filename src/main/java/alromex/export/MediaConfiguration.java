package alromex.export;

import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

/**
 * Settings of one output of a media.
 */
public abstract class MediaConfiguration extends SavedSettings {
    private boolean raster;

    public MediaConfiguration(int inx) {
        super(inx);
    }

    public abstract Media getMedia();

    /** File name extension without the dot. */
    public abstract String getDefaultExtension();

    @Override
    public void reset() {
        super.reset();
        raster = true;
    }

    /** True for pixel output, false for vector output. */
    public boolean isRaster() {
        return raster;
    }

    public void setRaster(boolean raster) {
        this.raster = raster;
    }

    @Override
    public void saveOptions(SettingStorage prop) {
        super.saveOptions(prop);
        prop.setBoolean("raster", raster);
    }

    @Override
    public void loadOptions(SettingStorage prop) {
        super.loadOptions(prop);
        raster = prop.isBoolean("raster", raster);
    }
}
