package alromex.export;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A kind of export and the ids of the medias it can be written to.
 */
public class ExportGeneration {
    private final String id;
    private final LinkedHashSet<String> medias = new LinkedHashSet<>();

    public ExportGeneration(String id, Media... media) {
        this.id = id;
        for (Media m : media) {
            medias.add(m.getId());
        }
    }

    public String getId() {
        return id;
    }

    /** Media ids, in order; a new set on each call. */
    public Set<String> getAllExportMedias() {
        return new LinkedHashSet<>(medias);
    }
}
