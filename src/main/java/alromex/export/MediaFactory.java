package alromex.export;

import alromex.export.pdf.PdfMedia;

import java.util.ArrayList;

/**
 * The medias and export generations of the program.
 */
public class MediaFactory {
    /** Id of the generation that exports diagrams. */
    public static final String GENERATION_DIAGRAM = "diagram";

    private static MediaFactory factory;

    private final Media[] medias = {ScreenMedia.getScreenMedia(), PdfMedia.getPDFMedia()};
    private final ExportGeneration[] generations;

    private MediaFactory() {
        generations = new ExportGeneration[] {
            new ExportGeneration(GENERATION_DIAGRAM, getMedias(Media.OUTPUT_FILE))};
    }

    public static synchronized MediaFactory getFactory() {
        if (factory == null) {
            factory = new MediaFactory();
        }
        return factory;
    }

    public Media[] getMedias() {
        return medias.clone();
    }

    /** Medias that have all the OUTPUT_ bits of options. */
    public Media[] getMedias(int options) {
        ArrayList<Media> l = new ArrayList<>();
        for (Media m : medias) {
            if ((m.getOutputOptions() & options) == options) {
                l.add(m);
            }
        }
        return l.toArray(new Media[0]);
    }

    public Media[] getClipboardMedia() {
        return getMedias(Media.OUTPUT_CLIPBOARD);
    }

    /** The media with the id, or null. */
    public Media getMediaById(String id) {
        for (Media m : medias) {
            if (m.getId().equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** The generation with the id, or null. */
    public ExportGeneration getExportGenerationById(String id) {
        for (ExportGeneration g : generations) {
            if (g.getId().equals(id)) {
                return g;
            }
        }
        return null;
    }
}
