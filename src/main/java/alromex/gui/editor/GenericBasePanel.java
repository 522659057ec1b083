/*
 * Base for panels that each show one SGF property family of the current node. A PropertyTitlePanel
 * on top carries the title, icon and edit and delete buttons, and an inner info panel holds the
 * subclass content. Cursor changes and game modifications both lead to updateData, which hides the
 * panel whenever the current node has no value for the family. Subclasses override stopEditing,
 * doEdit and updateData. setObjectSource runs inside this constructor, so a subclass override of
 * it runs before that subclass's own fields are initialized.
 */
package alromex.gui.editor;

import alromex.gui.GameView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.MatteBorder;

import net.alromex.sgf.FamilyDef;
import net.alromex.sgf.FamilyValue;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.GameEditor;
import net.alromex.sgf.Node;
import net.alromex.sgf.StopEditEvent;
import net.alromex.sgf.StopEditListener;
import net.alromex.sgf.property.FamilyUnknown;
import net.alromex.sgf.view.GameCursorListener;

/**
 *  generic info panel that displays the single property specified by 'family'.  This class provides
 * the functionality to display the property text and icon and provides edit/delete buttons.  Subclass
 * certain method to provide edit/delete functionality
 */
public class GenericBasePanel extends JPanel
        implements GameChangeListener, StopEditListener
{
    public void gameModified(GameChangeEvent evt)
    {
        updateData();
    }

    public void editingStopped(StopEditEvent evt)
    {
        stopEditing();
    }

    protected GameView gameView;
    protected Game game;
    /**
     * Starts as the unknown family until setObjectSource supplies a real one.
     */
    protected FamilyDef family = FamilyUnknown.getFamilyUnknown();

    protected EditorWindowFactory editorFactory = EditorWindowFactory.getEditorWindowFactory();


    /**
     * One instance serves both as the cursor listener on the view and as the action listener of
     * the two title buttons.
     */
    private UtilListener utilListener = new UtilListener();

    class UtilListener extends GameCursorListener implements ActionListener
    {
        /**
         * Editing is stopped before refreshing, so no edit stays open on a node that is no longer
         * current.
         */
        public void currentNodeChanged(Node oldNode, Node newNode)
        {
            stopEditing();
            updateData();
        }

        public void gameChanged(Game game)
        {
            stopEditing();
            setGame(gameView.getGame());
            updateData();
        }

        /**
         * The same listener is attached to both buttons, so the event source decides between edit
         * and delete.
         */
        public void actionPerformed(ActionEvent e)
        {
            if ( e.getSource() == getEditButton() )
            {
                doEdit();
            }
            else if ( e.getSource() == getDeleteButton() )
            {
                doDelete();
            }
        }
    }

    public GenericBasePanel()
    {
        initComponents();
        // ESCAPE inside the info panel maps to the "STOP_EDIT" key, which setGameView binds to the
        // view's action.
        InputMap inMap = infoPanel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "STOP_EDIT");
        getEditButton().addActionListener(utilListener);
        getDeleteButton().addActionListener(utilListener);
        setObjectSource(family);
    }

    /**
     * Button visibility follows EditorWindowFactory for the new family. Each button is touched
     * only when its visibility actually differs, and the layout is invalidated only in that case,
     * so passing the same family again changes nothing.
     */
    public void setObjectSource(FamilyDef src)
    {
        family = src;
        boolean validate = false;
        if ( getDeleteButton().isVisible() != editorFactory.showDeleteButton(src) )
        {
            getDeleteButton().setVisible(editorFactory.showDeleteButton(src));
            validate = true;
        }
        if ( getEditButton().isVisible() != editorFactory.showEditButton(src) )
        {
            getEditButton().setVisible(editorFactory.showEditButton(src));
            validate = true;
        }
        if ( validate )
        {
            invalidate();
        }
    }

    public String getTitle()
    {
        return titlePanel.getTitleLabel().getText();
    }

    public void setTitle(String txt)
    {
        titlePanel.getTitleLabel().setText(txt);
    }

    public void setTitleIcon(Icon icon)
    {
        titlePanel.getTitleLabel().setIcon(icon);
    }

    public JButton getDeleteButton()
    {
        return titlePanel.getDeleteButton();
    }

    public JButton getEditButton()
    {
        return titlePanel.getEditButton();
    }

    private void initComponents()
    { 
        titlePanel = new PropertyTitlePanel();
        infoPanel = new JPanel();
        setLayout(new BorderLayout());

        setBorder(new MatteBorder(new Insets(1, 0, 0, 0), new Color(0, 0, 0)));
        add(titlePanel, BorderLayout.NORTH);

        infoPanel.setLayout(new BorderLayout());
        add(infoPanel, BorderLayout.CENTER);
    }

    public GameView getGameView()
    {
        return gameView;
    }

    /**
     * Moves the cursor listener from the old view to the new one and rebinds the game listener. It
     * neither registers for stop-edit events nor calls updateData.
     */
    public void setGameView(GameView gameView)
    {
        GameView oldGameView = this.gameView;
        this.gameView = gameView;
        if ( oldGameView != null )
        {
            oldGameView.removeChangeListener(utilListener);
        }
        if ( gameView != null )
        {
            gameView.addChangeListener(utilListener);
        }
        setGame(gameView != null ? gameView.getGame() : null);

        // The action goes into the info panel's action map, matching the input map filled in the
        // constructor. Removing it first leaves nothing bound when the view is null.
        ActionMap actMap = infoPanel.getActionMap();
        actMap.remove("STOP_EDIT");
        if ( gameView != null )
        {
            actMap.put("STOP_EDIT", gameView.getActions().getAction("STOP_EDIT"));
        }
    }

    private void setGame(Game newGame)
    {
        if ( game != null )
        {
            game.removeGameChangeListener(this);
        }
        game = newGame;
        if ( game != null )
        {
            game.addGameChangeListener(this);
        }
    }

    /**
     * getInfoPane and getInfoPanel return the same panel, typed as Container and as JComponent.
     */
    public Container getInfoPane()
    {
        return infoPanel;
    }

    public JComponent getInfoPanel()
    {
        return infoPanel;
    }

    /**
     * No-op here; a subclass that holds an editor overrides it.
     */
    public void stopEditing()
    {}

    /**
     * Returns the visibility that results from the check. With no view or no current node it
     * returns false. Otherwise the panel is visible exactly when the current node has a value for
     * family, and setVisible is called only when that state changes.
     */
    public boolean updateData()
    {
        if ( gameView == null )
        {
            setVisible(false);
            return false;
        }
        Node node = gameView.getCurrentNode();
        if ( node == null )
        {
            setVisible(false);
            return false;
        }

        FamilyValue val = node.getFamilyValue(family);
        if ( val == null )
        {
            if ( isVisible() )
            {
                setVisible(false);
            }
        }
        else
        {
            if ( !isVisible() )
            {
                setVisible(true);
            }
        }
        return isVisible();
    }

    /**
     * Deletes the family's property from the current node and then broadcasts a stop-edit event,
     * even when no delete took place. The cast requires family to be a GenericPropertyFamily at
     * runtime.
     */
    public void doDelete()
    {
        if ( game != null && family != null )
        {
            GameEditor editor = gameView.getGameEditor();
            try
            {
                editor.editDeleteProperty(gameView.getCurrentNode(), (net.alromex.sgf.parser.GenericPropertyFamily) family);
            }
            finally
            {
                // commit sits in finally, so the edit is closed even if the delete throws.
                editor.commit();
            }
        }
        gameView.fireStopEditEvent();
    }

    /**
     * No-op here; a subclass supplies the editor.
     */
    public void doEdit()
    {}

    private PropertyTitlePanel titlePanel;
    private JPanel infoPanel;
}
