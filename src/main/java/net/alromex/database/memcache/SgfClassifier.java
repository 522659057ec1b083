package net.alromex.database.memcache;

import net.alromex.sgf.Game;
import net.alromex.sgf.search.engine.SourceProp;

/**
 * Tells the kind of source of the games read from an url.
 */
public interface SgfClassifier {
    /** The source of game, read from uri; def when no rule fits. */
    SourceProp classifyUri(String uri, Game game, SourceProp def);
}
