package net.alromex.sgf.search.engine;

/**
 * What is stored of a packed game beside its positions: the language of its texts.
 */
public class PackedGameInfo {
    private String language;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String lang) {
        language = lang;
    }
}
