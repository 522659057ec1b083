/*
 * Indexes SGF game files into a game database through one connection created at construction.
 * updateFile packs every game of a file through that connection, tags each packed game with a
 * source classification, counts the classification types in stat, and stores the whole list under
 * a directory and file name. updateDirFile and updateUrl first turn a URL into that directory and
 * name by splitting at the last slash and registering the prefix as a directory of type 2. dispose
 * closes the connection, so no update may follow it.
 */
package net.alromex.database;

import com.google.common.collect.HashMultiset;

import java.util.ArrayList;
import java.util.List;

import net.alromex.database.memcache.SgfClassifier;
import net.alromex.sgf.Game;
import net.alromex.sgf.SGFFile;
import net.alromex.sgf.search.engine.PackedGame;
import net.alromex.sgf.search.engine.SourceProp;
import net.alromex.sgf.util.GameIdentity;
import net.alromex.util.Tuple2;

public class AbstractIndexer {

    public interface GameClassifierSource {
        /** Returns a classifier for the given url, or null. */
        public SgfClassifier getClassifier(String url);
    }

    /**
     * Resolves a classifier per URL from the source; classifyGame falls back to SourceProp.unknown
     * when the source has no classifier for that URL.
     */
    public static class GameClassifier {
        protected final GameClassifierSource source;

        public GameClassifier(GameClassifierSource src) {
            source = src;
        }

        public SourceProp classifyGame(Game game, String url) {
            SgfClassifier classifier = source.getClassifier(url);
            return classifier != null ? classifier.classifyUri(url, game, null) : SourceProp.unknown;
        }
    }

    public interface sgfOperation {
        void addFile(SearchRoot root, String url, SGFFile file);
    }

    protected final DbInstance dbInstance;
    protected final DbConnection dbCreate;
    /**
     * One count per tagged game, keyed by the classification type; it is never reset, so it sums
     * over every file this indexer has processed.
     */
    protected HashMultiset<String> stat = HashMultiset.create();


    public AbstractIndexer(DbInstance inst) throws GameDatabaseError {
        dbInstance = inst;
        dbCreate = dbInstance.createDbConnection(false, true);
    }

    public void dispose() {
        if (dbCreate != null)
            dbCreate.close();
    }

    protected void added(SourceProp prop) {
        stat.add(prop.getType());
    }

    public HashMultiset<String> getStat() {
        return stat;
    }

    /**
     * Returns the packed list from readGameFile, which holds one entry per game of the file and
     * null where a game could not be packed.
     */
    public List<PackedGame<? extends GameIdentity>> updateFile(GameClassifier classifier, String url, DbDirectory parent, String name, SGFFile gameFile, long lastMod) {
        List<PackedGame<? extends GameIdentity>> pg = dbCreate.readGameFile(gameFile);
        // Carries the last classification forward to later games of the same file.
        SourceProp prop = null;
        for (int ct = 0; ct < pg.size(); ct++) {
            PackedGame<? extends GameIdentity> packed = pg.get(ct);
            if (packed != null) {
                // Indexing the file's games by ct works because the packed list keeps null entries
                // at the positions of games it could not pack.
                SourceProp propNew = classifier != null ? classifier.classifyGame(gameFile.getGame(ct), url) : null;
                // When no classification is available, the previous game's is reused: if only game
                // 0 gets a result, games 1 and 2 are tagged with it as well, while games before
                // the first classified one stay untagged and uncounted.
                if (propNew == null)
                    propNew = prop;
                if (propNew != null) {
                    packed.setSgfType(propNew);
                    added(propNew);
                    prop = propNew;
                }
            }
        }
        // The list is stored with its null entries still in place.
        dbCreate.updateFile(parent, name, pg, lastMod);
        return pg;
    }

    public Tuple2<DbDirectory, String> createUrlDir(String url, SearchRoot root) {
        // Splits at the last slash: "a/b/c.sgf" gives directory path "a/b" and name "c.sgf"; a URL
        // without a slash makes substring(0, -1) throw StringIndexOutOfBoundsException.
        int nameDiv = url.lastIndexOf("/");
        String path = url.substring(0, nameDiv);
        String name = url.substring(nameDiv + 1);
        // The path serves as both path and name, and type 2 is the directory type that
        // DbGame.getUriString turns back into a plain path/name string.
        return new Tuple2<DbDirectory, String>(dbCreate.addDir(root, null, path, path, 2), name);
    }

    /**
     * Stores a single packed game under the directory and name taken from its own URI; nothing is
     * stored if no directory is returned.
     */
    public void updateUrl(SearchRoot root, PackedGame<GameIdentity> packed, long lastMod) {
        Tuple2<DbDirectory, String> dres = createUrlDir(packed.getGameData().getUriString(), root);
        DbDirectory dir = dres.getA();
        String name = dres.getB();
        if (dir != null) {
            List<PackedGame<? extends GameIdentity>> packedList = new ArrayList<PackedGame<? extends GameIdentity>>();
            packedList.add(packed);
            dbCreate.updateFile(dir, name, packedList, lastMod);
        }
    }

    /**
     * Returns null instead of a list when no directory is returned for the URL.
     */
    public List<PackedGame<? extends GameIdentity>> updateDirFile(SearchRoot root, String url, SGFFile gameFile, long lastMod, GameClassifier classifier) {
        Tuple2<DbDirectory, String> dres = createUrlDir(url, root);
        DbDirectory dir = dres.getA();
        String name = dres.getB();
        if (dir != null)
            return updateFile(classifier, url, dir, name, gameFile, lastMod);
        return null;
    }
}
