package net.alromex.sgf.search.engine;

/**
 * Kind of source that a game comes from, as a classifier names it.
 */
public class SourceProp {
    public static final SourceProp unknown = new SourceProp("unknown");

    private final String type;

    public SourceProp(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
