package alromex.gui.browse;

import alromex.gui.FrameManager;
import alromex.gui.GameView;
import alromex.gui.Utilities;
import alromex.gui.preview.PreviewCellRenderer;
import alromex.gui.util.WeakListener;
import alromex.gui.view.FormattedProperty;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.WeakHashMap;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.OverlayLayout;

import net.alromex.sgf.BoardArea;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameStyleListener;
import net.alromex.sgf.GameTreeChangeEvent;
import net.alromex.sgf.GameTreeChangeListener;
import net.alromex.sgf.Location;
import net.alromex.sgf.Node;
import net.alromex.sgf.Variation;
import net.alromex.sgf.property.ValueComment;
import net.alromex.sgf.property.ValueInfo;
import net.alromex.sgf.util.GamePosition;
import net.alromex.sgf.util.SimplePosition;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramSource;

/**
 * Distributes game nodes in a meaningful way to columns.
 * 
 */
public class GameColumnModel extends AbstractListModel implements ColumnModel {
    
    private Game game ; 

    protected GamePosition gamePos ;

    protected Variation var ;
    
    /**
     * Weak keys let a cached child model go once its variation is no longer otherwise referenced;
     * until then the same child model is reused.
     */
    WeakHashMap<Variation,GameColumnModel> childCache = new WeakHashMap<Variation, GameColumnModel>() ;

    /** Current content of the model */
    Content current = new Content() ;

    /**
     * childs holds, in display order, DiagramDef ranges, commented Nodes and Variations branching
     * from nodes in those ranges.
     */
    class Content {
        /** Variations are shown as siblings (variation style 1) */
        boolean sibling ;
        
        /** Node whose diagram is selected by default, null if none */
        Node focus ;

        /**
         * const{child:(:DiagramDef | Node | Variation)} 
         */
        protected ArrayList<Object> childs = new ArrayList<Object>(); 
        protected ValueInfo gameInfo ;
     
        /**
         * Default selected element in the list, -1 if none.
         */
        protected int defaultIndex = -1;

        
        void init(Variation v,Node f) {
            focus = f ;
            // Assigns the outer model's var, which init() and the change listeners read.
            var = v;
            init();
        }
        
        void init() {
            sibling = getGame().getVariationStyle() == 1 ;
            int[] normLen = {30} ;// Show this many per diagram
            // Focus range grows in stages: with 50 nodes it gives diagrams of 3, 10, 30 and the
            // remaining 7.
            int[] focusLen = {3,10,30} ; // Increase the size of the focus-diagram to three stages.
            childs.clear() ;
            Variation v = var ;
            int sNode = 0 ;
            int fpos = -1 ;
            // Stays -1 without focus, so no index matches it and only branching nodes split the
            // diagrams.
            if ( focus != null ) fpos = v.getIndex(focus);
            // Start a new diagram at the focus and at nodes with variations
            for (int ct = 0 ; ct < v.getChildCount() ; ++ct ) {
                Node n = v.getNodeAt(ct) ;
                // The range ends before the break node, so a focus or branching node always starts
                // the next diagram. A break at index 0 gives an empty range that adds nothing.
                boolean breakNode = ct == fpos || n.getChildCount() > 0 ;
                if ( breakNode ) {
                    addDiagram(v,sNode == fpos? focusLen : normLen,sNode,ct,sNode == fpos) ;
                    sNode = ct ;
                }
            }
            // Closes the last range through the end of the variation.
            addDiagram(v,sNode == fpos ? focusLen : normLen,sNode,v.getChildCount(),sNode == fpos) ;
        }
        /**
         * Adds diagrams of the given range, with commented nodes and variations
         * 
         * @param v generated elements using this variation
         * @param lens diagram lengths, as in models lens[0] diagrams of (startPos..startPos + lens[0]) elements.
         * @param startPos first element included into the set
         * @param endPos first element not included into the set
         * @param focus whether the first diagram becomes the default selection
         */
        void addDiagram(Variation v,int[] lens,int startPos,int endPos,boolean focus) {
            int lenPos = 0 ;
            int len = lens[lenPos] ;
            for (int ct = startPos ; ct < endPos ; ct += len) {
                // Moves to the next stage only after the first diagram; the last length then
                // repeats for the rest of the range.
                if ( ct > startPos && lenPos + 1 < lens.length ) {
                    ++lenPos ;
                    len = lens[lenPos] ;
                }
                // Clamps the last diagram of the range to endPos.
                int eNode = Math.min(ct + len, endPos) ;
                // The end point is not inclusive, but should be part of the diagram range (last node included)
                childs.add(new DiagramDef(v.getNodeAt(ct),v.getNodeAt(eNode - 1))) ;
                if ( focus ) {
                    defaultIndex = childs.size() - 1 ;
                    // Only the first diagram of the focus range becomes the default selection.
                    focus = false ;
                }
                for (int cn = ct ; cn < eNode ; ++cn) {
                    Node n = v.getNodeAt(cn) ;
                    ValueComment vc = n.getValueComment() ;
                    // Without sibling style a commented node comes before its variations; with
                    // sibling style it comes after them.
                    if ( ! sibling) {
                        // Children displayable as text
                        if ( vc != null && vc.getComment() != null ) {
                            childs.add(n) ;
                        }
                    }
                    for (int cc = 0 ; cc < n.getChildCount() ; ++cc) {
                        childs.add(n.getVariationAt(cc)) ;
                    }
                    if ( sibling ) {
                        // Siblings displayable as text
                        if ( vc != null && vc.getComment() != null ) {
                            childs.add(n) ;
                        }
                    }
                }
            }
        }
    }
    protected void gameChanged() {
        current.init();
        fireContentsChanged(this, 0, current.childs.size());
    }

    static class TreeChangeListener extends WeakListener<GameColumnModel>
        implements GameTreeChangeListener {
    
        public TreeChangeListener(GameColumnModel cm,Game g) {
            super(cm,GameTreeChangeListener.class,g);
        }
        
        @Override
        public void gameTreeModified(GameTreeChangeEvent evt) {
            GameColumnModel cm = getTarget() ;
            if ( cm != null ) {
                Location var = cm.var ;
                Location p = evt.getParent() ;
                // Events without a parent location are ignored.
                if ( p == null) return ;
                // Rebuild only when the change is in this variation or directly below it; the
                // locations are compared by identity.
                if ( p == var || p.getParent() == var) {
                    cm.gameChanged();
                }
            }
        }
    }
    
    static class StyleListener extends WeakListener<GameColumnModel>
        implements GameStyleListener {
    
        public StyleListener(GameColumnModel cm,Game g) {
            super(cm,GameStyleListener.class,g);
        }
        @Override
        public void gameStyleChange() {
            GameColumnModel cm = getTarget() ;
            if ( cm != null ) {
                cm.gameChanged();
            }
        }
    }
    static class ChangeListener extends WeakListener<GameColumnModel>
        implements GameChangeListener {
    
        public ChangeListener(GameColumnModel cm,Game g) {
            super(cm,GameChangeListener.class,g);
        }
         /**
         * If our location is modified, refresh the model.
         */
        @Override
        public void gameModified(GameChangeEvent evt) {
            GameColumnModel cm = getTarget() ;
            if ( cm != null ) {
                Location var = cm.var ;
                HashSet<Location> mod = evt.getModifiedLocation() ;
                if ( mod != null ) {
                    for (Location loc : mod) {
                        // Several matching locations rebuild the model once each.
                        if ( loc == var || loc.getParent() == var) {
                            cm.gameChanged();
                        }
                    }
                }
            }
        }
    }

    class DiagramDef implements DiagramSource {
        Node start, end ;

        DiagramDef(Node startNode,Node endNode) {
            start = startNode ;
            end = endNode ;
        }
        @Override
        public Diagram getDiagram() {
            // The diagram is built again on every call, so it reflects the current game.
            return GameView.neutral.getBrowseDiagram(getGame(),
                                                     start,end) ;
        }

        @Override
        public BoardArea getSelected() {
            return null ;
        }

        /** return start node of the diagram */
        Node getStart() {
            return start; 
        }

        @Override
        public String getTitle() {
            return null ;
        }
        
    }
    
    /**
     * Creates new GameColumnModel
     * @param g game of the variation
     * @param v Variation to show the items
     */
    public GameColumnModel(Game g,Variation v) {
        setGame(g);
        current.init(v,null) ;
    }

    /**
     * Creates new GameColumnModel
     * @param g game of the variation
     * @param v Variation to show the items
     * @param focus node whose diagram is selected by default
     */
    public GameColumnModel(Game g,Variation v,Node focus) {
        setGame(g);
        current.init(v,focus) ;
    }

    @Override
    public int getSize() {
        return current.childs.size() ;
    }
    
    @Override
    public Object getElementAt(int index) {
        return current.childs.get(index);
    }
    
    @Override
    public boolean isChildLeaf(int index) {
        Object obj = current.childs.get(index) ;
        return ! ( obj instanceof Variation) ;
    }

    @Override
    public ColumnModel getChildModel(int index) {
        Object obj = current.childs.get(index) ;
        if ( obj instanceof Variation) {
            Variation v = (Variation) obj ;
            GameColumnModel gcm = childCache.get(v) ;
            if ( gcm == null ) {
                gcm = new GameColumnModel(getGame(),v) ;
                // The child shares this gamePos, so a double click in it opens the same game.
                gcm.setGamePos(getGamePos());
                childCache.put(v, gcm) ;
            }
            return gcm ;
        }
        return null ;
    }

    /**
     * @return the game
     */
    public Game getGame() {
        return game;
    }

    /**
     * @param g the game to set
     */
    public void setGame(Game g) {
        // Each call registers three new listeners on g; listeners added for an earlier game stay
        // registered.
        game = g ;
        if ( game != null ) {
            game.addGameChangeListener(new ChangeListener(this,g)) ;
            game.addGameTreeChangeListener(new TreeChangeListener(this,g)) ;
            game.addGameStyleListener(new StyleListener(this,g)) ;
        }
    }
    
    @Override
    public int getDefaultSelectionIndex() {
        return current.defaultIndex ;
    }
 
    @Override
    /**
     * Double clicking opens the game at the clicked node or diagram start.
     */
    public void doubleClick(int index) {
        Object d = current.childs.get(index) ;
        Node n = null ;
        if ( d instanceof Node ) {
            n = (Node) d ;
        } else if ( d instanceof DiagramDef ) {
            n = ((DiagramDef) d).getStart() ;
        }
        // Variation entries and models without a game position open nothing.
        if ( gamePos == null || n == null ) return ;
        SimplePosition pos = new SimplePosition(gamePos, n) ;
        FrameManager.getFrameManager().openGamePositionFrame(pos);
    }
    /**
     * No tool tips for the elements
     */
    @Override
    public String getToolTip(int index) {
        return null ;
    }
    
    @Override
    /**
     * Creates a Preview renderer using the first element of the model as the reference
     * model for its fixed size.
     */
    public BrowseCellRenderer getRenderer() {
        PreviewCellRenderer r = new PreviewCellRenderer(getGame()) ;
        // Element 0 is a DiagramDef whenever the variation has at least one node, since the first
        // non-empty range starts at index 0.
        r.setFixedSizeModel((DiagramSource) getElementAt(0)) ;
        return r ;
    }
    
    @Override
    public JComponent getHeader(JList list) {
        FormattedProperty fp = new FormattedProperty(current.gameInfo,false) ;
        JTextArea area = new JTextArea(fp.formattedString()) ;
        area.setLineWrap(true);
        area.setEditable(false);
        area.setFont(list.getFont());
        area.setAlignmentX(JTextArea.RIGHT_ALIGNMENT) ;
        area.setAlignmentY(JTextArea.BOTTOM_ALIGNMENT) ;
        area.setToolTipText("<html>" + new FormattedProperty(current.gameInfo,true).htmlString()) ;
        JButton open = new JButton() ;
        open.setText(Utilities.getString("alromex/text/GuiText", "DIALOG_OPEN")) ;
        open.setAlignmentX(JTextArea.RIGHT_ALIGNMENT) ;
        open.setAlignmentY(JTextArea.BOTTOM_ALIGNMENT) ;
        open.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the game position itself, not a node in it.
                FrameManager.getFrameManager().openGamePositionFrame(gamePos) ;
            }
            
        });
        JPanel cont = new JPanel() ;
        // OverlayLayout stacks the button over the text area, and both are aligned to the bottom
        // right corner.
        cont.setLayout(new OverlayLayout(cont)) ;
        cont.add(open) ;
        cont.add(area) ;
        return cont ;
    }
    
    public ValueInfo getGameInfo() {
        return current.gameInfo;
    }

    public void setGameInfo(ValueInfo gameInfo) {
        current.gameInfo = gameInfo;
    }

    public GamePosition getGamePos() {
        return gamePos;
    }

    public void setGamePos(GamePosition gamePos) {
        this.gamePos = gamePos;
    }
    
}
