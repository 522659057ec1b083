/*
 * Holds an ordered collection of Go games read from or written as SGF, along with the file
 * location, a file-wide modified flag, read errors and lazily built diagram counters. Reading goes
 * through readFile, which tokenizes and parses the input, turns each parsed record into a Game and
 * installs the result with setGame. Writing streams every game through an SGFWriter. setGame is
 * where games are attached: it registers listeners so that a game's modification raises the file
 * flag and a content change discards the diagram counters from that game on. Static helpers map
 * file extensions, format codes and MIME types onto each other, and listeners added with
 * addFileEventListener hear about location, game list and modified-state changes.
 */
package net.alromex.sgf;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.alromex.sgf.parser.GameIOConfig;
import net.alromex.sgf.parser.NodeDataContainer;
import net.alromex.sgf.parser.SGFInStream;
import net.alromex.sgf.parser.SGFOutStream;
import net.alromex.sgf.parser.SGFParser;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.parser.SGFReadWarning;
import net.alromex.sgf.parser.SGFTokenizer;
import net.alromex.sgf.parser.SGFWriter;
import net.alromex.sgf.util.CancelStatus;
import net.alromex.sgf.view.DiagramFileCounters;
import net.alromex.util.EventMulticaster;


public class SGFFile implements java.io.Serializable {
    
    public final static String MIMETYPE_SGF = "application/x-go-sgf";
    
    
    /**
     * Format code meaning detect from content; it is also returned for unknown names, extensions
     * and MIME types.
     */
    public final static int FORMAT_AUTO = -1;
    public final static int FORMAT_SGF = 0;
    
    public final static int FORMAT_UGI = 1;
    
    public final static int FORMAT_NGF = 2;
    public final static int FORMAT_GIB = 3;
    
    
    /**
     * EXTENSIONS_LIST_RW holds exactly the extensions that getExtensionType maps to FORMAT_SGF,
     * the only format canWrite accepts.
     */
    final static public String EXTENSIONS_LIST_ALL = "*.sgf,*.gw2,*.mfg,*.ugi,*.ngf,*.gib";
    final static public String EXTENSIONS_LIST_RW = "*.sgf,*.gw2,*.mfg";
    
    public static Set<String> getMimetypes() {
        return mimetypes.keySet();
    }
    
    /**
     * Read-only map from MIME type to format code; getMimetypes exposes its keys.
     */
    public final static Map<String, Integer> mimetypes;
    
    static {
        Map<String, Integer> types = new HashMap<String, Integer>();
        types.put(MIMETYPE_SGF, FORMAT_SGF);
        types.put("application/x-go-ugf", FORMAT_UGI);
        types.put("application/x-go-ngf", FORMAT_NGF);
        types.put("application/x-go-gib", FORMAT_GIB);
        mimetypes = Collections.unmodifiableMap(types);
    }
    
    /**
     * Once this many entries are collected during a read, further SGFReadWarning entries are
     * dropped while other errors are still added, so the list can grow past this size.
     */
    public final static int WARNING_COLLECT_LIMIT = 200;
    
    private URI uri;
    private File file = null;
    private boolean modified = false;
    private CancelStatus cancelRead;
    
    private Game[] games;
    /**
     * One cached counter slot per game. Filled entries always form a prefix starting at index 0,
     * because getDiagramCounter fills every gap up to the requested index and gameChanged clears
     * from an index to the end of that prefix.
     */
    private DiagramFileCounters[] counters;
    /**
     * Maps each attached game to its position; setGame rebuilds it.
     */
    private final HashMap<Game, Integer> gameInxMap = new HashMap<Game, Integer>();
    
    private ArrayList<SGFReadError> errors;
    
    private transient ChangeListener changeListener = new ChangeListener();
    private transient modEventHandler modhandler = new modEventHandler();
    private transient EventMulticaster listenerList = new EventMulticaster();
    
    /**
     * Listeners are not serialized: a deserialized file makes its own again, starts with no file
     * event listeners and attaches its games to itself anew.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        changeListener = new ChangeListener();
        modhandler = new modEventHandler();
        listenerList = new EventMulticaster();
        setGame(games);
    }
    
    /**
     * Reacts to a game's modified flag by rescanning all games instead of using the passed value.
     */
    class modEventHandler implements GameModifiedListener {
        @Override
        public void gameModified(Boolean modified) {
            gameModifiedStatusUpdate();
        }
    }
    
    /**
     * Discards the cached diagram counters for the changed game and all later ones.
     */
    class ChangeListener implements GameChangeListener {
        @Override
        public void gameModified(GameChangeEvent evt) {
            gameChanged(evt.getGame());
        }
    }
    
    public static int getFileType(File f) {
        if (f == null) {
            return FORMAT_AUTO;
        }
        return getFileType(f.getName());
    }
    
    /**
     * The format is taken from the extension only, so "game.GW2" gives FORMAT_SGF and a name
     * without extension gives FORMAT_AUTO.
     */
    public static int getFileType(String name) {
        if (name == null) {
            return FORMAT_AUTO;
        }
        String ext = SGFUtil.getExtension(name);
        if (ext == null) {
            return FORMAT_AUTO;
        }
        return getExtensionType(ext);
    }
    
    /**
     * Case-insensitive; sgf, gw2 and mfg all count as SGF.
     */
    public static int getExtensionType(String ext) {
        ext = ext.toLowerCase();
        if (ext.equals("sgf") || ext.equals("gw2") || ext.equals("mfg")) {
            return FORMAT_SGF;
        }
        
        if (ext.equals("ugi")) {
            return FORMAT_UGI;
        }
        if (ext.equals("ngf")) {
            return FORMAT_NGF;
        }
        if (ext.equals("gib")) {
            return FORMAT_GIB;
        }
        
        return FORMAT_AUTO;
    }
    
    /**
     * Only NGF and GIB are forced from the extension. Every other name, including .sgf and .ugi,
     * is read with FORMAT_AUTO so the parser decides from the content.
     */
    public static int getReadType(String name) {
        int t = getFileType(name);
        if (t == FORMAT_NGF || t == FORMAT_GIB) {
            return t;
        }
        else {
            return FORMAT_AUTO;
        }
    }
    
    public static boolean canWrite(int type) {
        return type == FORMAT_SGF;
    }
    
    /**
     * Unknown codes and FORMAT_AUTO fall back to the SGF MIME type.
     */
    public static String getMimetypeFromType(int type) {
        switch (type) {
        case FORMAT_UGI:
            return "application/x-go-ugf";
        case FORMAT_NGF:
            return "application/x-go-ngf";
        case FORMAT_GIB:
            return "application/x-go-gib";
        case FORMAT_SGF:
        case FORMAT_AUTO:
        default:
            return MIMETYPE_SGF;
        }
    }
    
    /**
     * Matching by prefix lets values with parameters, such as "application/x-go-sgf;
     * charset=UTF-8", still be recognised.
     */
    public static int getTypeFromMimetype(String mime) {
        mime = mime.toLowerCase().trim();
        if (mime.startsWith(MIMETYPE_SGF)) {
            return FORMAT_SGF;
        }
        if (mime.startsWith("application/x-go-ugf")) {
            return FORMAT_UGI;
        }
        if (mime.startsWith("application/x-go-ngf")) {
            return FORMAT_NGF;
        }
        if (mime.startsWith("application/x-go-gib")) {
            return FORMAT_GIB;
        }
            
        return FORMAT_AUTO;
    }
    
    public static String getMimetype(String filename) {
        return getMimetypeFromType(getFileType(filename));
    }
    
    /**
     * Every format and charset gets the same SGFInStream wrapper; the requested type and charset
     * reach the parser instead.
     */
    public static Reader findReader(int format, String charset, InputStream in) throws IOException {
        return new SGFInStream(in);
    }
    
    /**
     * readFile clears this status on exit, so it has to be set again before every read that should
     * be cancellable.
     */
    public void setReadStatus(CancelStatus c) {
        cancelRead = c;
    }
    
    public SGFFile() {
        // An empty file starts with one 19 by 19 game.
        setGame(new Game[] { new Game(19, 19) });
    }
    
    public SGFFile(byte[] inb) throws IOException, SGFReadError {
        readFile(new ByteArrayInputStream(inb));
    }
    
    public SGFFile(byte[] inb, String cs) throws IOException, SGFReadError {
        readFile(new ByteArrayInputStream(inb), cs);
    }
    
    public SGFFile(File file) throws IOException, SGFReadError {
        super();
        this.readFile(file);
    }
    
    /**
     * The Game and List constructors store clones, so later edits to the passed games do not reach
     * this file.
     */
    public SGFFile(Game g) {
        super();
        this.setGame(new Game[] { g.clone() });
    }
    
    public SGFFile(List<Game> gameList) {
        super();
        Game[] g = new Game[gameList.size()];
        for (int ct = 0; ct < gameList.size(); ct++) {
            g[ct] = gameList.get(ct).clone();
        }
        this.setGame(g);
    }
    
    public SGFFile(String sgf) throws IOException, SGFReadError {
        super();
        this.readFile(sgf);
    }
    
    public SGFFile(InputStream inStream) throws IOException, SGFReadError {
        super();
        this.readFile(inStream);
    }
    
    public SGFFile(InputStream inStream, String cs) throws IOException, SGFReadError {
        super();
        this.readFile(inStream, cs);
    }
    
    
    public ArrayList<SGFReadError> getErrors() {
        return errors;
    }
    
    public void addError(SGFReadError err) {
        if (this.errors == null) {
            this.errors = new ArrayList<SGFReadError>();
        }
        this.errors.add(err);
    }
    
    public void clearErrors() {
        this.errors = null;
    }
    
    /**
     * Returns true only when at least one collected error is marked mandatory; warnings alone do
     * not count.
     */
    public boolean showErrors() {
        if (this.errors == null || this.errors.isEmpty()) {
            return false;
        }
        for (int ct = 0; ct < this.errors.size(); ct++) {
            SGFReadError err = this.errors.get(ct);
            if (err.isMandatoryMessage()) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Only ever raises the flag: it stays false until some game reports being modified, and
     * clearing goes through setModified(false).
     */
    void gameModifiedStatusUpdate() {
        if (isModified()) {
            return;
        }
        for (int ct = 0; ct < getGameCount(); ct++) {
            Game g = getGame(ct);
            if (g.isModified()) {
                setModified(true);
                return;
            }
        }
    }
    
    
    public URI getUri() {
        return this.uri;
    }
    
    public String getUriString() {
    	return uri != null ? uri.toString() : null;
    }
    public File getFile() {
        return this.file;
    }
    
    /**
     * Returns a copy of the array, so callers cannot reorder or replace games; the Game objects
     * themselves are shared.
     */
    public Game[] getGame() {
        return this.games.clone();
    }
    
    public Game getGame(int index) {
        return this.games[index];
    }
    
    public int getGameCount() {
        return this.games.length;
    }
    
    /**
     * A game not attached to this file has no map entry, so unboxing the missing value throws
     * NullPointerException.
     */
    public int getGameIndex(Game g) {
        return this.gameInxMap.get(g).intValue();
    }
    
    public boolean isModified() {
        return this.modified;
    }
    
    /**
     * Polled between parsed games and before installing the result, so a cancelled read ends with
     * ERR_CANCELLED and keeps the previous games.
     */
    private void checkCancel() throws SGFReadError {
        if (cancelRead != null && cancelRead.isCancelled()) {
            throw new SGFReadError(null, SGFReadError.ERR_CANCELLED);
        }
    }
    
    /**
     * Parses all games from inStream if given, otherwise from rdr, and returns the detected
     * format. Errors are reset first. Each game's errors and then the tokenizer's warnings are
     * added, the latter in a finally block so they survive a failed parse. Games are installed
     * with setGame only after the whole input is parsed, so a failed or cancelled read keeps the
     * old games. The shorter overloads pass FORMAT_AUTO and maxNodes 0.
     */
    public int readFile(Reader rdr, InputStream inStream, String cs, int useType, int maxNodes) throws IOException,
            SGFReadError {
        SGFParser parser;
        NodeDataContainer r;
        Reader sgfRdr = null;
        try {
            this.errors = new ArrayList<SGFReadError>();
            int format = FORMAT_AUTO;
            ArrayList<Game> g = new ArrayList<Game>();
            
            // Only a reader created here is closed afterwards; a caller-supplied Reader stays
            // open.
            if (inStream != null) {
                sgfRdr = findReader(useType, cs, inStream);
            }
            SGFTokenizer token = new SGFTokenizer((sgfRdr != null ? sgfRdr : rdr));
            checkCancel();
            try {
                parser = new SGFParser(token, cancelRead);
                format = parser.parseFile(useType, cs, maxNodes);
                while ((parser.hasNext())) {
                    checkCancel();
                    r = parser.next();
                    // Null records from the parser are skipped without creating a game.
                    if (r != null) {
                        Game gm = Game.readGame(r, cs);
                        g.add(gm);
                        if (gm.getErrors() != null) {
                            for (SGFReadError err : gm.getErrors()) {
                                if (this.errors.size() >= WARNING_COLLECT_LIMIT && err instanceof SGFReadWarning) {
                                    continue;
                                }
                                this.errors.add(err);
                            }
                        }
                    }
                }
            }
            finally {
                if (token.getWarnings() != null) {
                    for (SGFReadError err : token.getWarnings()) {
                        if (this.errors.size() >= WARNING_COLLECT_LIMIT && err instanceof SGFReadWarning) {
                            continue;
                        }
                        this.errors.add(err);
                    }
                }
                if (sgfRdr != null) {
                    sgfRdr.close();
                }
            }
            this.checkCancel();
            this.setGame(g.toArray(new Game[g.size()]));
            return format;
        } catch (NullPointerException e) {
            throw new SGFReadError(e, "NullPointerException");
        } catch (ArrayIndexOutOfBoundsException e2) {
            throw new SGFReadError(e2, "ArrayIndexOutOfBoundsException");
        } finally {
            // Cleared on every exit path, success or failure.
            cancelRead = null;
        }
    }
    
    public void readFile(Reader rdr) throws IOException, SGFReadError {
        readFile(rdr, null, null, FORMAT_AUTO, 0);
    }
    
    public void readFile(InputStream inStream) throws IOException, SGFReadError {
        readFile(null, inStream, null, FORMAT_AUTO, 0);
    }
    
    public void readFile(InputStream inStream, String cs) throws IOException, SGFReadError {
        readFile(null, inStream, cs, FORMAT_AUTO, 0);
    }
    
    public void readFile(InputStream inStream, int useType) throws IOException, SGFReadError {
        readFile(null, inStream, null, useType, 0);
    }

    public void readFile(InputStream inStream, int useType, int maxNodes) throws IOException, SGFReadError {
    	readFile(null, inStream, null, useType, maxNodes);
    }
    
    public void readFile(byte[] in) throws IOException, SGFReadError {
        readFile(new ByteArrayInputStream(in));
    }
    
    public void readFile(File f, String cs, int maxNodes) throws FileNotFoundException, IOException, SGFReadError {
        InputStream inStream = null;
        FileInputStream fis = null;
        
        // The extension decides the forced format: "a.ngf" forces FORMAT_NGF, while "a.sgf" parses
        // with FORMAT_AUTO.
        int extType = getReadType(f.getName());
        try {
            fis = new FileInputStream(f);
            inStream = new BufferedInputStream(fis, 1024);
            int format = readFile(null, inStream, cs, extType, maxNodes);
            // The file is kept as the save location only after an SGF read without mandatory
            // messages. An NGF source or a read with mandatory messages leaves no location, so
            // writeFile() returns false rather than writing SGF over the source.
            if (!this.showErrors() && format == FORMAT_SGF) {
                setFile(f);
            } else {
                setFile(null);
            }
        }
        finally {
            if (inStream != null) {
                inStream.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }
    public void readFile(File f) throws FileNotFoundException, IOException, SGFReadError {
    	readFile(f, null, 0);
    }
    public void readFile(File f, String cs) throws FileNotFoundException, IOException, SGFReadError {
    	readFile(f, cs, 0);
    }
    
    public void readFile(CharSequence sequence) throws IOException, SGFReadError {
        readFile(new StringReader(sequence.toString()));
    }
    
    /**
     * An unparsable string clears both the file and the URI.
     */
    public void setUri(String u) {
    	try {
			setUri(new URI(u));
    	} catch (URISyntaxException e) {
    		setUri((URI)null);
    	}
    }
    /**
     * Only a file: URI also sets the File, taken from its path; any other scheme keeps the URI
     * with a null File.
     */
    public void setUri(URI u) {
    	File f = null;
    	if (u != null && "file".equals(u.getScheme())) {
    		f = new File(u.getPath());
    	}
        setLocation(f, u);
    }
    
    /**
     * Setting a File drops any URI previously set.
     */
    public void setFile(File f) {
        setLocation(f, null);
    }
    
    private void setLocation(File f, URI u) {
        this.file = f;
        this.uri = u;
        fireLocationChanged(f);
    }
    
    /**
     * Detaches the old games from this file before attaching the new ones, so a game moved between
     * files no longer notifies the old one. A null array becomes one new 19 by 19 game. All
     * diagram counters are discarded because positions may have changed, and the modified flag is
     * raised if any incoming game is already modified.
     */
    public void setGame(Game[] game) {
        if (games != null) {
            for (Game g : games) {
                g.removeGameModifiedListener(modhandler);
                g.removeGameChangeListener(changeListener);
                g.setSGFFile(null);
            }
        }
        this.games = game;
        if (this.games == null) {
            this.games = new Game[] { new Game(19, 19) };
        }
        gameInxMap.clear();
        counters = new DiagramFileCounters[games.length];
        for (int ct = 0; ct < games.length; ct++) {
        	Game g = games[ct];
        	assert g != null;
            gameInxMap.put(g, ct);
            g.setSGFFile(this);
            g.addGameModifiedListener(modhandler);
            g.addGameChangeListener(changeListener);
        }
        gameModifiedStatusUpdate();
        fireGamesChanged(games);
    }
    
    /**
     * Counters are chained, each built from the previous one. With counters 0 to 4 built, a change
     * to game 2 clears slots 2, 3 and 4 and keeps 0 and 1. The loop stops at the first empty slot
     * because nothing after it is built.
     */
    void gameChanged(Game g) {
        int inx = getGameIndex(g);
        if (inx < 0) {
            return;
        }
        
        for (; inx < counters.length && counters[inx] != null; inx++) {
            counters[inx] = null;
        }
    }
    
    /**
     * Builds missing counters from index 0 up to inx, passing each one the previous counter. With
     * all slots empty, asking for 2 builds 0 from null, then 1 from 0, then 2 from 1.
     */
    public DiagramFileCounters getDiagramCounter(int inx) {
        if (counters[inx] == null) {
            DiagramFileCounters last = null;
            for (int ct = 0; ct <= inx; ct++) {
                DiagramFileCounters c = counters[ct];
                if (c == null) {
                    c = new DiagramFileCounters(last, this.getGame(ct));
                    counters[ct] = c;
                }
                last = c;
            }
        }
        return counters[inx];
    }
    
    
    /**
     * startPos must lie between 0 and the game count. For games A, B, C and source X, Y at
     * position 1, the result is A, X, Y, B, C. The source games are inserted as given, not cloned.
     */
    public void editInsertGames(int startPos, Game[] source) {
        Game[] g = this.games;
        Game[] gg = new Game[g.length + source.length];
        System.arraycopy(g, 0, gg, 0, startPos);
        System.arraycopy(source, 0, gg, startPos, source.length);
        System.arraycopy(g, startPos, gg, startPos + source.length, g.length - startPos);
        this.setModified(true);
        this.setGame(gg);
    }
    
    /**
     * Indices at or above the game count are ignored and repeats are harmless; with five games and
     * {1, 3, 7}, the games at 0, 2 and 4 remain.
     */
    public void editDeleteGames(int[] index) {
        boolean[] del = new boolean[getGameCount()];
        for (int anIndex : index) {
            if (anIndex < del.length) {
                del[anIndex] = true;
            }
        }
        int newCount = 0;
        for (boolean aDel : del) {
            if (!aDel) {
                newCount++;
            }
        }
        Game[] gg = new Game[newCount];
        int iPos = 0;
        for (int ct = 0; ct < getGameCount(); ct++) {
            if (!del[ct]) {
                gg[iPos++] = this.getGame(ct);
            }
        }
        this.setModified(true);
        this.setGame(gg);
    }
    
    /**
     * index[ct] is the new position of current game ct and must be a permutation of 0 to count-1.
     * For example, {2, 0, 1} moves game 0 to slot 2, game 1 to slot 0 and game 2 to slot 1.
     */
    public void editReorderGames(int[] index) {
        Game[] gg = new Game[this.getGameCount()];
        for (int ct = 0; ct < gg.length; ct++) {
            gg[index[ct]] = this.getGame(ct);
        }
        this.setModified(true);
        this.setGame(gg);
    }
    
    
    /**
     * Setting false also clears every game's own flag, so gameModifiedStatusUpdate does not raise
     * it again at once; setting true leaves the games untouched. Listeners are notified in both
     * cases.
     */
    public void setModified(boolean newModifyState) {
        this.modified = newModifyState;
        if (!newModifyState) {
            for (int ct = 0; ct < getGameCount(); ct++) {
                Game g = this.getGame(ct);
                g.setModified(false);
            }
        }
        fireModifiedChanged(modified);
    }
    
    public void commitChanges() {
        for (int ct = 0; ct < getGameCount(); ct++) {
            Game g = this.getGame(ct);
            g.commitChanges();
        }
    }
    
    /**
     * Games are joined with one newline between them.
     */
    public String getSGF() {
        StringBuilder sb = new StringBuilder();
        for (int ct = 0; ct < getGameCount(); ct++) {
            if (ct > 0) {
                sb.append("\n");
            }
            Game g = this.getGame(ct);
            sb.append(g.getSGF());
        }
        return sb.toString();
    }
    
    
    /**
     * A non-null conf overrides every game's own configuration. The writer is flushed but not
     * closed, so out stays open and the caller still owns it.
     */
    public void write(OutputStream out, GameIOConfig conf) throws IOException {
        Writer wrt = null;
        try {
            wrt = new SGFOutStream(out);
            SGFWriter writer = new SGFWriter();
            for (int ct = 0; ct < getGameCount(); ct++) {
                Game g = getGame(ct);
                writer.writeGame(wrt, g.writeGame(), conf != null ? conf : g.getConfig());
            }
        }
        finally {
            if (wrt != null) {
                wrt.flush();
            }
        }
    }
    
    public void write(OutputStream out) throws IOException {
        write(out, null);
    }
    
    public byte[] write() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, null);
        out.flush();
        return out.toByteArray();
    }
    
    /**
     * try-with-resources closes the stream even when writing fails. With newName, the file becomes
     * the saved location and the modified flags are cleared; without it, location and flags stay
     * as they were.
     */
    public void writeFile(File f, boolean newName, GameIOConfig conf) throws IOException {
    	try (OutputStream outStream = new BufferedOutputStream(new FileOutputStream(f), 1024)) {
	        write(outStream, conf);
	        outStream.flush();
	        if (newName) {
	            this.setModified(false);
	            this.setFile(f);
	        }
    	}
    }
    
    public void writeFile(File f, boolean newName) throws IOException {
        writeFile(f, newName, null);
    }
    
    /**
     * Saves to the remembered file without changing location or modified state; returns false when
     * no file is set.
     */
    public boolean writeFile() throws IOException {
        File f = getFile();
        if (f == null) {
            return false;
        }
        this.writeFile(f, false, null);
        return true;
    }
    
    public void addFileEventListener(SGFFileEventListener listener) {
        listenerList.add(SGFFileEventListener.class, listener);
    }
    
    public void removeFileEventListener(SGFFileEventListener listener) {
        listenerList.remove(SGFFileEventListener.class, listener);
    }
    
    protected void fireLocationChanged(File f) {
        for (SGFFileEventListener listener : listenerList.iterator(SGFFileEventListener.class)) {
            listener.fileLocationChanged(f);
        }
    }
    
    protected void fireGamesChanged(Game[] games) {
        for (SGFFileEventListener listener : listenerList.iterator(SGFFileEventListener.class)) {
            listener.gamesChanged(games);
        }
    }
    
    protected void fireModifiedChanged(boolean modified) {
        for (SGFFileEventListener listener : listenerList.iterator(SGFFileEventListener.class)) {
            listener.fileModified(modified);
        }
    }
    
}
