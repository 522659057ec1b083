/*
 * Runs a print-preparation wizard over the game shown in a GameView. Its pages collect the
 * settings, which are copied into a State that PrintPreparation applies to each game. The
 * constructor serializes the view's game to bytes once. Each preview rebuild deserializes a fresh
 * copy, edits that copy with the current settings and shows it in a ListPreview, so the view's own
 * game is not edited by the preview. Page property changes trigger a rebuild, except while
 * setBaseState pushes saved values back into the pages. finish picks the target (listed files,
 * whole collection or current game) and edits every game in it, sharing one DiagramCounters across
 * files.
 */
package alromex.gui.print.wizard;

import alromex.gui.FileOperations;
import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.editor.BaseState;
import alromex.gui.editor.BaseWizardException;
import alromex.gui.editor.BaseWizardPage;
import alromex.gui.editor.BaseWizardState;
import alromex.gui.preview.ListPreview;
import alromex.gui.preview.PreviewEvent;
import alromex.gui.preview.PreviewListener;
import alromex.gui.view.FileList;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JComponent;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.Node;
import net.alromex.sgf.SGFUtil;
import net.alromex.sgf.Variation;
import net.alromex.sgf.editing.printPrep.DiagramArea;
import net.alromex.sgf.editing.printPrep.GameType;
import net.alromex.sgf.editing.printPrep.OldDiagrams;
import net.alromex.sgf.editing.printPrep.PrintPrepSettings;
import net.alromex.sgf.editing.printPrep.PrintPreparation;
import net.alromex.sgf.parser.SGFReadError;
import net.alromex.sgf.view.DiagramCounters;

/**
 * Acts as controller for the five wizard pages and as listener for both the preview and the page
 * property events; the fields below hold the shared settings object and the pages it is read from.
 */
public class PrintWizardState
    extends BaseWizardState
    implements PreviewListener, PropertyChangeListener
{
    /**
     * The settings of the print wizard.
     */
    public static class State
        extends BaseState
        implements PrintPrepSettings
    {
        /**
         * The name under which these settings are stored.
         */
        @Override
		protected String getStorageName() {
            // Returned to BaseState as the name under which these values are stored.
            return "PrintExport";
        }
        
        /**
         * finish checks modifyFiles before modifyCollection, so if both are true the listed files
         * win; if neither is true only the current game is edited.
         */
        boolean modifyCollection = false;
        boolean modifyFiles = false;
        /**
         * Stays null until getBaseState copies the names from the target page or a restored state
         * supplies them.
         */
        String[] fileNames;
        private GameType gameType = GameType.GAME_SET;

        boolean addSetupDiagram = true;
        boolean addGameDiagram = true;
        boolean addVariationDiagram = true;
        boolean recurseVariations = true;
        /**
         * The values below are defaults that hold until getBaseState copies page values in or
         * setBaseState installs a saved State.
         */
        OldDiagrams oldDiagramHandling = OldDiagrams.REMOVE;
        int moveLimit = 50;
        int diagramLimit = 2;
        boolean useDiagramStartNro = false;
        /**
         * Ten start numbers, 0 through 350 in steps of 50, followed by two -1 entries.
         */
        int[] diagramStartNro = {0,50,100,150,200,250,300,350,-1,-1};

        boolean addGameTitle = true;
        /**
         * Game and variation titles default to localized text from the wizard resource bundle;
         * finish compares the two titles to decide whether counters are combined.
         */
        String gameTitle = 
        	Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_TITLE_DEFAULT");
        String gameExportName = "";
        boolean addGameRange = true;
        boolean addVariationTitle = true;
        String variationTitle = Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_VARIATION_TITLE_DEFAULT");
        String variationExportName = "";
        boolean addVariationRange = false;
        boolean variationFrom1 = false;
        /**
         * Stored with the opposite sense of the settings page's "delay replace vars" checkbox;
         * getBaseState and setBaseState both negate it.
         */
        boolean replaceVariables = true;
        DiagramArea mainArea = DiagramArea.FULL;
        /**
         * The fixed board areas are null until a page supplies one; they can be read as BoardArea
         * objects (raw getters) or as packed strings.
         */
        private BoardArea fixedMainArea = null;
        DiagramArea varArea = DiagramArea.GUESS;
        private BoardArea fixedVarArea = null;

        @Override
        public boolean isAddGameDiagram() {
            return addGameDiagram;
        }

        public void setAddGameDiagram(boolean addGameDiagram) {
            this.addGameDiagram = addGameDiagram;
        }

        @Override
        public boolean isAddVariationDiagram() {
            return addVariationDiagram;
        }

        public void setAddVariationDiagram(boolean addVariationDiagram) {
            this.addVariationDiagram = addVariationDiagram;
        }

        @Override
        public boolean isRecurseVariations() {
            return recurseVariations;
        }

        public void setRecurseVariations(boolean recurse) {
            this.recurseVariations = recurse;
        }

        @Override
        public OldDiagrams getOldDiagramHandling() {
            return oldDiagramHandling;
        }

        public void setOldDiagramHandling(OldDiagrams handling) {
            this.oldDiagramHandling = handling;
        }

        @Override
        public int getMoveLimit() {
            return moveLimit;
        }

        public void setMoveLimit(int moveLimit) {
            this.moveLimit = moveLimit;
        }

        @Override
        public int getDiagramLimit() {
            return diagramLimit;
        }

        public void setDiagramLimit(int limit) {
            this.diagramLimit = limit;
        }

        @Override
        public boolean isUseDiagramStartNro() {
            return useDiagramStartNro;
        }

        public void setUseDiagramStartNro(boolean useSequence) {
            this.useDiagramStartNro = useSequence;
        }

        /**
         * Returns the array itself rather than a copy, so a caller that writes into it changes
         * these settings.
         */
        @Override
        public int[] getDiagramStartNro() {
            return diagramStartNro;
        }

        /**
         * Keeps the given array by reference; later changes by the caller show through here.
         */
        public void setDiagramStartNro(int[] gameStartNro) {
            this.diagramStartNro = gameStartNro;
        }

        @Override
        public boolean isAddGameTitle() {
            return addGameTitle;
        }

        public void setAddGameTitle(boolean addGameTitle) {
            this.addGameTitle = addGameTitle;
        }

        @Override
        public String getGameTitle() {
            return gameTitle;
        }

        public void setGameTitle(String gameTitle) {
            this.gameTitle = gameTitle;
        }

        @Override
        public boolean isAddGameRange() {
            return addGameRange;
        }

        public void setAddGameRange(boolean addGameRange) {
            this.addGameRange = addGameRange;
        }

        @Override
        public boolean isAddVariationTitle() {
            return addVariationTitle;
        }

        public void setAddVariationTitle(boolean addVariationTitle) {
            this.addVariationTitle = addVariationTitle;
        }

        @Override
        public String getVariationTitle() {
            return variationTitle;
        }

        public void setVariationTitle(String variationTitle) {
            this.variationTitle = variationTitle;
        }

        @Override
        public boolean isAddVariationRange() {
            return addVariationRange;
        }

        public void setAddVariationRange(boolean variationRange) {
            this.addVariationRange = variationRange;
        }

        @Override
        public boolean isVariationFrom1() {
            return variationFrom1;
        }

        public void setVariationFrom1(boolean variationFrom1) {
            this.variationFrom1 = variationFrom1;
        }

        @Override
        public boolean isAddSetupDiagram() {
            return addSetupDiagram;
        }

        public void setAddSetupDiagram(boolean addSetupDiagram) {
            this.addSetupDiagram = addSetupDiagram;
        }

        @Override
        public GameType getGameType() {
            return gameType;
        }

        public void setGameType(GameType gameType) {
            this.gameType = gameType;
        }

        @Override
        public boolean isReplaceVariables() {
            return replaceVariables;
        }

        public void setReplaceVariables(boolean replace) {
            this.replaceVariables = replace;
        }

        @Override
        public DiagramArea getMainArea() {
            return mainArea;
        }

        public void setMainArea(DiagramArea mainArea) {
            this.mainArea = mainArea;
        }

        @Override
        public DiagramArea getVarArea() {
            return varArea;
        }

        public void setVarArea(DiagramArea varArea) {
            this.varArea = varArea;
        }

        @Override
        public String getGameExportName() {
            return gameExportName;
        }

        public void setGameExportName(String gameExportName) {
            this.gameExportName = gameExportName;
        }

        @Override
        public String getVariationExportName() {
            return variationExportName;
        }

        public void setVariationExportName(String variationExportName) {
            this.variationExportName = variationExportName;
        }

        public boolean isModifyFiles() {
            return modifyFiles;
        }

        public void setModifyFiles(boolean modifyFiles) {
            this.modifyFiles = modifyFiles;
        }

        public String[] getFileNames() {
            return fileNames;
        }

        public void setFileNames(String[] fileNames) {
            this.fileNames = fileNames;
        }

        public boolean isModifyCollection() {
            return modifyCollection;
        }

        public void setModifyCollection(boolean modifyCollection) {
            this.modifyCollection = modifyCollection;
        }

        /**
         * Gives the BoardArea object itself; setBaseState uses this form to hand the area back to
         * the area page.
         */
        @Override
        public BoardArea rawFixedMainArea() {
            return fixedMainArea;
        }

        public void setFixedMainArea(BoardArea fixedMainArea) {
            this.fixedMainArea = fixedMainArea;
        }

        @Override
        public BoardArea rawFixedVarArea() {
            return fixedVarArea;
        }

        public void setFixedVarArea(BoardArea fixedVarArea) {
            this.fixedVarArea = fixedVarArea;
        }
        
        /**
         * Packed-text form of the fixed main area, or null when none is set, letting the area be
         * held as a string.
         */
        public String getFixedMainArea() {
            if (fixedMainArea == null)
                return null;
            return fixedMainArea.toPackedString();
        }
        /**
         * Replaces the fixed main area with whatever BoardArea.parsePackedString makes of the
         * text.
         */
        public void setFixedMainArea(String packed) {
            fixedMainArea = BoardArea.parsePackedString(packed);
        }
        /**
         * Same as the main-area pair: null when unset, otherwise the packed string.
         */
        public String getFixedVarArea() {
            if (fixedVarArea == null)
                return null;
            return fixedVarArea.toPackedString();
        }
        public void setFixedVarArea(String packed) {
            fixedVarArea = BoardArea.parsePackedString(packed);
        }
    }
    
    /**
     * State of the wizard.
     */
    State state = new State();
    
    /**
     * The view whose game is being prepared for printing.
     */
    private final GameView view;
    /**
     * Serialized copy of the game, used to create fresh copies
     * for the preview.
     */
    private byte[] gameImage;
    /**
     * Set to <code>true</code> while a saved state is restored.
     * While this is <code>true</code>, property change events
     * are ignored.
     */
    private boolean noPropertyUpdates = false;

    /**
     * Pages are created once and reused; their order in createAllPages must match the page number
     * constants below.
     */
    PrintTargetPage target = new PrintTargetPage();
    PrintInitialPage initial = new PrintInitialPage();
    PrintAreaPage areaPage = new PrintAreaPage();
    PrintDiagramSettingPage settingPage = new PrintDiagramSettingPage();
    PrintLastPage lastPage = new PrintLastPage();
    
    
    /**
     * Indexes into the createAllPages array, used by refreshPage and updateCurrentPages;
     * renumbering pages means changing both.
     */
    static final int targetPageNro = 0;
    static final int initialPageNro = 1;
    static final int areaPageNro = 2;
    static final int settingPageNro = 3;
    static final int lastPageNro = 4;
    
    /**
     * The component returned by getPreview; updatePreview replaces the GameView inside it on each
     * rebuild.
     */
    ListPreview preview = new ListPreview();

    /**
     * The target and last pages get no property listener, so only changes on the initial, area and
     * setting pages rebuild the preview.
     */
    public PrintWizardState(GameView gameView) {
        preview.addPreviewListener(this);
        initial.addPropertyChangeListener(this);
        areaPage.addPropertyChangeListener(this);
        settingPage.addPropertyChangeListener(this);
        view = gameView;
        // The snapshot is taken once, so later edits to the view's game are not seen by the
        // preview; on an I/O error the failure is only logged and gameImage stays null.
        try {
            Game g = view.getGame();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(g);
            oos.flush();
            gameImage = baos.toByteArray();
        } catch (IOException e) {
            SGFUtil.printLog("game image ", e);
        }
    }

    /**
     * Copies every page's current value into the shared State and returns that same object, not a
     * copy. editGame calls it before each edit, so every edit uses what the pages show at that
     * moment.
     */
    @Override
	public BaseState getBaseState() {
        state.modifyCollection = target.isCollectionSelected();
        state.modifyFiles = target.isFilesSelected();
        state.fileNames = target.getFileNames();
        state.gameType = target.getGameType();
        state.addGameDiagram = initial.getAddGameDiagram();
        state.addSetupDiagram = initial.getAddSetupDiagram();
        state.addVariationDiagram = initial.getVariationDiagram();
        state.recurseVariations = initial.getRecurseDiagram();
        state.oldDiagramHandling = initial.getOldDiagramHandling();
        state.moveLimit = initial.getMoveLimit();
        state.diagramLimit = initial.getMoveDiagramLimit();
        state.useDiagramStartNro = initial.isUseSequence();
        state.diagramStartNro = initial.getGameStartNro();
        state.addGameTitle = settingPage.isAddGameTitle();
        state.gameTitle = settingPage.getGameTitle();
        state.addGameRange = settingPage.isGameRange();
        state.addVariationTitle = settingPage.isAddVariationTitle();
        state.variationTitle = settingPage.getVariationTitle();
        state.addVariationRange = settingPage.isVariationRange();
        state.variationFrom1 = settingPage.isVariationFrom1();
        // Inverts the page's "delay" flag: delaying replacement means variables are not replaced
        // now.
        state.replaceVariables = ! settingPage.isDelayReplaceVars();
        state.gameExportName = settingPage.getDiagramExportName();
        state.variationExportName = settingPage.getVariationExportName();
        state.mainArea = areaPage.getMainArea();
        state.setFixedMainArea(areaPage.getFixedMain());
        state.varArea = areaPage.getVarArea();
        state.setFixedVarArea(areaPage.getFixedVar());
        return state;
    }

    /**
     * Non-State arguments are ignored. The saved object replaces the current State, and each field
     * is then pushed into its page.
     */
    @Override
	public void setBaseState(BaseState baseState) {
        if (! (baseState instanceof State))
            return;
        state = (State)baseState;
        try {
            // Page setters may fire property events. Suppressing them avoids one preview rebuild
            // per setter, and the finally block clears the flag even if a setter throws.
            noPropertyUpdates = true;
            target.setCollectionSelected(state.modifyCollection);
            target.setFilesSelected(state.modifyFiles);
            target.setFileNames(state.fileNames);
            target.setGameType(state.gameType);
            initial.setAddGameDiagram(state.addGameDiagram);
            initial.setAddSetupDiagram(state.addSetupDiagram);
            initial.setVariationDiagram(state.addVariationDiagram);
            initial.setRecurseDiagram(state.recurseVariations);
            initial.setOldDiagramHandling(state.oldDiagramHandling);
            initial.setMoveLimit(state.moveLimit);
            initial.setMoveDiagramLimit(state.diagramLimit);
            initial.setUseSequence(state.useDiagramStartNro);
            initial.setGameStartNro(state.diagramStartNro);
            settingPage.setAddGameTitle(state.addGameTitle);
            settingPage.setGameTitle(state.gameTitle);
            settingPage.setGameRange(state.addGameRange);
            settingPage.setAddVariationTitle(state.addVariationTitle);
            settingPage.setVariationTitle(state.variationTitle);
            settingPage.setVariationRange(state.addVariationRange);
            settingPage.setVariationFrom1(state.variationFrom1);
            settingPage.setDelayReplaceVars(! state.replaceVariables);
            settingPage.setDiagramExportName(state.gameExportName);
            settingPage.setVariationExportName(state.variationExportName);
            areaPage.setMainArea(state.mainArea);
            areaPage.setFixedMain(state.rawFixedMainArea());
            areaPage.setVarArea(state.varArea);
            areaPage.setFixedVar(state.rawFixedVarArea());
        } finally {
            noPropertyUpdates = false;
        }
        // A single rebuild after all pages hold the restored values.
        updatePreview();
    }

    /**
     * Only events named "userSelections" or "guessAreas" rebuild the preview; any other property
     * name is ignored, as is every event during a restore.
     */
    @Override
	public void propertyChange(PropertyChangeEvent evt) {
        if (noPropertyUpdates)
            return;
        if (evt.getPropertyName().equals("userSelections")) {
            updatePreview();
        } else if (evt.getPropertyName().equals("guessAreas")) {
            updatePreview();
        } else if (evt.getPropertyName().equals("userSelections")) {
            updatePreview();
        }
    }
        
    /**
     * Deserializes the snapshot into a new Game on each call, so preview edits never accumulate
     * across rebuilds. Both failure paths log and return null.
     */
    private Game getGameCopy() {
        try {
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(gameImage));
            try {
                return (Game)ois.readObject();
            } catch (ClassNotFoundException e) {
                SGFUtil.printLog("game copy ", e);
                return null;
            }
        } catch (IOException e) {
            SGFUtil.printLog("game copy ", e);
            return null;
        }
    }

    /**
     * Array position equals the page number constants: target 0, initial 1, area 2, setting 3,
     * last 4.
     */
    @Override
	public BaseWizardPage[] createAllPages() {
        return new BaseWizardPage[] {target, initial, areaPage, settingPage, lastPage};
    }
    
    /**
     * The collection target is offered only when the SGF file holds more than one game; with
     * exactly one game it is disabled.
     */
    public void updateInitial() {
        target.enableCollection(view.getGame().getSGFFile().getGameCount() > 1);
    }
    
    /**
     * When the target is not just the current game, the other games cannot be inspected here, so
     * all three options are enabled. Otherwise old-diagram handling needs existing diagram nodes,
     * variation diagrams need a branch off the main line, and recursion needs a branch inside such
     * a variation.
     */
    public void updateInitialPage() {
        initial.setGameType(target.getGameType());
        if (! target.isCurrentSelected()) {
            initial.enableVariationDiagram(true);
            initial.enableRecurseDiagram(true);
            initial.enableOldDiagramHandling(true);
        } else {
            Game g = view.getGame();
            initial.enableOldDiagramHandling(
                    ! g.getDiagramNodes().isEmpty());
            // check for variations, and for variations inside variations
            Variation root = g.getRoot();
            boolean hasVar = hasVar(root);
            boolean hasVarVar = false;
            if (hasVar) {
                // Walks the main line node by node. At each branching node it tests that node's
                // variations with hasVar and stops at the first hit. Only variations hanging
                // directly off the main line are searched: if a main-line node branches and one of
                // its variations has a node with children, hasVarVar becomes true.
                for(int cn = 0; cn < root.getChildCount(); cn++) {
                    Node n = root.getNodeAt(cn);
                    if (n.getChildCount() > 0) {
                        for(int cv = 0; cv < n.getChildCount(); cv++) {
                            Variation var = n.getVariationAt(cv);
                            hasVarVar = hasVar(var);
                            if (hasVarVar)
                                break;
                        }
                    }
                    if (hasVarVar)
                        break;
                }
            }
            initial.enableVariationDiagram(hasVar);
            initial.enableRecurseDiagram(hasVarVar);
        }
    }

    /**
     * Pushes choices from earlier pages into a later page just before it is shown. The target and
     * last pages have no case and are not refreshed.
     */
    @Override
	public void refreshPage(int pageNro) {
        switch (pageNro) {
        case initialPageNro:
            updateInitialPage();
            break;
        case areaPageNro:
            areaPage.setGameType(target.getGameType());
            areaPage.enableGuessGame(initial.getAddGameDiagram());
            areaPage.enableGuessVariation(initial.getVariationDiagram());
            // The area page gets the view's current diagram to preview the chosen area against.
            areaPage.setPreviewDiagram(view.getCurrentDiagram());
            break;
        case settingPageNro:
            settingPage.setGameType(target.getGameType());
            settingPage.enableGameSettings(initial.getAddGameDiagram());
            settingPage.enableVariationSettings(initial.getVariationDiagram());
            break;
        }
    }
    
    /**
     * All five pages are always active, in fixed order; no page is skipped based on earlier
     * choices.
     */
    public void updateCurrentPages() {
        setCurrentPages(new int[] {
                targetPageNro, 
                initialPageNro,
                areaPageNro,
                settingPageNro,
                lastPageNro});
    }
    
    @Override
	public String getDialogHelpId() {
        return "alromex.dialogs.PrintExportWizard";
    }

    @Override
	public String getTitle() {
        return 
        	Utilities.getString("alromex/text/WizardText", "PRINTWIZARD_WIZARD_CAP");
    }
    
    /**
     * The collection switch is set before the first preview is built, and the page list last.
     */
    @Override
	public void start() {
        updateInitial();
        updatePreview();
        updateCurrentPages();
    }

    @Override
	public JComponent getPreview() {
        return preview;
    }

    @Override
	public void showPopupMenu(PreviewEvent evt) {
    }

    @Override
	public void doubleClick(PreviewEvent evt) {
    }
    
    /**
     * Reads the pages into state first, then runs a new PrintPreparation over that state on the
     * game. The counters object is passed in by the caller, so numbering can continue across
     * calls.
     */
    void editGame(Game g, DiagramCounters counts) {
        getBaseState();
        new PrintPreparation(state).doBatchEdit(g, counts);
    }
    
    /**
     * Builds the list of games to edit from the settings already in state, then edits each game in
     * place.
     */
    @Override
	public void finish() throws BaseWizardException {
        FileList fl;
        if (state.isModifyFiles()) {
            fl = new FileList(state.getFileNames());
        } else if (state.isModifyCollection()) {
            fl = new FileList(view.getGame().getSGFFile());
        } else {
            fl = new FileList(view.getGame());
        }

        DiagramCounters counts = new DiagramCounters();
        // Counters are combined only when the game and variation titles are exactly equal strings.
        counts.setCombineCounts(
         state.gameTitle.equals(state.variationTitle));
        File file = null;
        try {
            // Each GameList is opened before use and closed in the finally block, even if an edit
            // throws. counts.startFile marks each file boundary, and each game's counters are
            // seeded from its own stored diagram counter before editing.
            for (FileList.GameList gl : fl) {
                gl.open();
                try {
                    counts.startFile(gl.getSGFFile());
                    for (FileList.NodeList nl : gl) {
                        counts.setCounters(nl.getGame().getDiagramCounter());
                        editGame(nl.getGame(), counts);
                    }
                } finally {
                    gl.close();
                }
            }
        } catch (SGFReadError ex) {
            FileOperations.showFileReadError(null, file, ex);
            return;
        } catch (IOException ex) {
            FileOperations.showFileReadError(null, file, ex);
            return;
        }
        // Detaches the preview's game once all edits are done; cancel does the same.
        preview.setGameView(null);
    }
    
    @Override
	public void cancel() {
        preview.setGameView(null);
    }

    /**
     * Each rebuild edits a fresh copy with fresh counters, so preview numbering starts over every
     * time. The edited copy is wrapped in a new GameView that replaces the one inside the preview.
     */
    public void updatePreview() {
        Game g = getGameCopy();
        editGame(g, new DiagramCounters());
        GameView previewView = new GameView();
        previewView.setGame(g);     
        preview.setGameView(previewView);
    }

    /**
     * True as soon as any node directly on this variation's line has a child variation; nested
     * lines are not searched. An empty variation yields false.
     */
    private boolean hasVar(Variation var) {
        for (int cn = 0; cn < var.getChildCount(); cn++) {
            Node n = var.getNodeAt(cn);
            if (n.getChildCount() > 0) 
                return true;
        }
        return false;
    }

}
