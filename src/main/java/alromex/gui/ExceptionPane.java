/*
 * Keeps a read-only, word-wrapped text area filled with the formatted exception list of the game
 * view's current diagram. One Listener object is registered on the view, as view-change and change
 * listener, and on the view's game, as game-change listener. Each event that can alter the diagram
 * reruns updateText: a node move, a new game, a new diagram generation, new board options or a
 * board-changing edit. setGameView and setGame move that listener, taking it off the old view or
 * game before adding it to the new one, so events from a replaced view or game no longer reach the
 * pane.
 */
package alromex.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.ExceptionFormatter;
import net.alromex.sgf.view.GameCursorListener;

/**
 * Below the board: the exceptions of the shown diagram ("7 at 3"), as ExceptionFormatter writes
 * them.
 */
public class ExceptionPane extends JPanel {
  private final JTextArea text = new JTextArea();
  private GameView gameView;
  private Game game;
  private final Listener listener = new Listener();

  class Listener extends GameCursorListener implements GameViewChangeListener, GameChangeListener {
    @Override
    public void currentNodeChanged(Node oldNode, Node newNode) {
      updateText();
    }

    @Override
    public void gameChanged(Game g) {
      // The view has swapped games, so the game listener is moved to the new game before the text
      // is rebuilt; the g argument is not used.
      setGame(gameView.getGame());
      updateText();
    }

    @Override
    public void generationChanged(DiagramGeneration gen) {
      updateText();
    }

    @Override
    public void boardOptionsChanged() {
      updateText();
    }

    @Override
    public void boardEditModeChanged(int newBoardEditMode) {
    }

    @Override
    public void gameModified(GameChangeEvent evt) {
      // Only edits that report a board change refresh the text; other game changes skip the
      // rebuild.
      if (evt.isBoardChanged())
        updateText();
    }
  }

  public ExceptionPane() {
    setLayout(new BorderLayout());
    text.setEditable(false);
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    text.setOpaque(false);
    add(text, BorderLayout.CENTER);
  }

  public GameView getGameView() {
    return gameView;
  }

  public void setGameView(GameView view) {
    if (gameView != null) {
      gameView.removeGameViewChangeListener(listener);
      gameView.removeChangeListener(listener);
    }
    gameView = view;
    if (gameView != null) {
      gameView.addGameViewChangeListener(listener);
      gameView.addChangeListener(listener);
    }
    // A null view also passes through here, which detaches the listener from the old game and
    // rebuilds the text from an empty list.
    setGame(gameView != null ? gameView.getGame() : null);
    updateText();
  }

  private void setGame(Game g) {
    if (game != null)
      game.removeGameChangeListener(listener);
    game = g;
    if (game != null)
      game.addGameChangeListener(listener);
  }

  /**
   * The exception text of the view's current diagram.
   */
  public String getText() {
    return text.getText();
  }

  private void updateText() {
    Diagram d = gameView != null ? gameView.getCurrentDiagram() : null;
    // Without a view or a diagram an empty list is formatted, so the text area is reset rather
    // than left showing an earlier diagram.
    ArrayList<ExceptionFormatter> ex = d != null ? ExceptionFormatter.getExceptionTextView(d) : new ArrayList<>();
    // The board options are read on every call, which is why boardOptionsChanged only needs to
    // rerun this method.
    text.setText(ExceptionFormatter.getText(ex, UserSettings.getSettings().getBoardOptions()));
  }
}
