/*
 * Holds a PDF export preset. reset marks it non-raster and derives its display name and id from
 * the preset value. Its medium is the PdfMedia singleton, and its files get the pdf extension.
 */
package alromex.export.pdf;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.gui.Utilities;
import alromex.gui.util.SavedSettings;

import net.alromex.sgf.SettingStorage;

/**
 * Pdf Media Configuration
 */
public class PdfMediaConfiguration extends MediaConfiguration {
    @Override
    public int getDefaultCount() {
        return 1;
    }

    @Override
    public void reset() {
        super.reset();
        // PDF output is vector, so raster is switched off after the base reset.
        setRaster(false);
        switch (getDefaultValue()) {
            case (0):
                setName(Utilities.getString("alromex/text/FormatText", "PDF_CONF_DEF_CAP"));
                setId("PDF Default");
                break;
            case (1):
                // Value 1 yields the captioned name with the number appended and the id "PDF
                // Default 1".
                setName(Utilities.getString("alromex/text/FormatText", "PDF_CONF_CAP") +
                        getDefaultValue());
                setId("PDF Default " + getDefaultValue());
                break;
        }
    }

    /**
     * Constructor
     *
     * @param inx preset index
     */
    public PdfMediaConfiguration(int inx) {
        super(inx);
        // reset runs in the constructor, so each new preset starts with its name, id and raster
        // flag set.
        reset();
    }

    @Override
    public void saveOptions(SettingStorage prop) {
        super.saveOptions(prop);
    }

    @Override
    public void loadOptions(SettingStorage prop) {
        super.loadOptions(prop);
    }

    @Override
    public SavedSettings createInitial(int inx) {
        return new PdfMediaConfiguration(inx);
    }

    @Override
    public Media getMedia() {
        return PdfMedia.getPDFMedia();
    }

    @Override
    public String getDefaultExtension() {
        return "pdf";
    }
}
