/*
 * Supplies the PDF export medium as one lazily created shared instance built with configuration
 * preset 0. It creates a PdfMediaContext per configuration for painting and an empty PdfMediaPanel
 * for settings.
 */
package alromex.export.pdf;

import alromex.export.Media;
import alromex.export.MediaConfiguration;
import alromex.export.MediaContext;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;

import java.awt.datatransfer.DataFlavor;

/**
 * PDF Export output media
 */
public class PdfMedia extends Media {
    private static PdfMedia media;
    /**
     * MIME flavor under which PdfMediaContext.addClipboardData offers the finished PDF bytes.
     */
    static DataFlavor pdfFlavor = new DataFlavor("application/pdf", "Portable Document Format");

    /**
     * Prevent instantiation
     */
    protected PdfMedia() {
        init(new PdfMediaConfiguration(0));
    }

    @Override
    public int getOutputOptions() {
        // Only file output is offered.
        return OUTPUT_FILE;
    }

    /**
     * Get instance
     *
     * @return a singleton instance
     */
    public static PdfMedia getPDFMedia() {
        // The instance is created on the first call, and later calls return the same object.
        if (media == null) {
            media = new PdfMedia();
        }
        return media;
    }

    @Override
    public MediaContext createContext(MediaConfiguration conf) {
        // The cast means only a PdfMediaConfiguration may be passed here.
        return new PdfMediaContext((PdfMediaConfiguration) conf);
    }

    @Override
    public String getName() {
        return Utilities.getString("alromex/text/FormatText", "PDF_FORMAT_CAP");
    }

    @Override
    public String getId() {
        return "pdf";
    }

    @Override
    public BaseDialogContent getConfigurationPanel() {
        return new PdfMediaPanel();
    }

}
