/*
 * Shows the current diagram of a GameView and keeps it in step with both the view and its game.
 * setGameView moves the one inner listener from the old view to the new one, copies the view's
 * selection, rebinds the game listener, redraws and fires the "gameView" property change. View
 * events call updateBoard, updateEditMode or both. The board itself listens on the Game and
 * redraws only for modifications that change the board. The game field must always match the
 * view's game so that setGame removes the listener from the game it was added to.
 */
package alromex.gui.view;

import alromex.gui.GameView;
import alromex.gui.GameViewChangeListener;

import javax.swing.GroupLayout;

import net.alromex.sgf.BoardPosition;
import net.alromex.sgf.Game;
import net.alromex.sgf.GameChangeEvent;
import net.alromex.sgf.GameChangeListener;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueMark;
import net.alromex.sgf.view.BoardExtra;
import net.alromex.sgf.view.Diagram;
import net.alromex.sgf.view.DiagramGeneration;
import net.alromex.sgf.view.GameCursorListener;

public class CurrentBoard extends Board implements GameChangeListener {
  public final static String PROPERTY_GAMEVIEW = "gameView";
  protected GameView gameView;
  protected Game game;

  /**
   * One shared instance, so the remove calls in setGameView find the same object that was added
   * earlier.
   */
  private final GameViewListener gameViewListener = new GameViewListener();

  class GameViewListener extends GameCursorListener implements GameViewChangeListener {
    public void currentNodeChanged(Node oldNode,Node newNode) {
      updateBoard();
      updateEditMode();
    }
    /**
     * The game argument is not used: the game is read again from gameView, and setGame moves this
     * board's GameChangeListener from the old game to the new one.
     */
    public void gameChanged(Game game) {
      setGame(gameView.getGame());
      updateBoard();
      updateEditMode();
    }
    public void generationChanged(DiagramGeneration gen) {
      updateBoard();
    }
    public void nextColorChanged(int newColor) {
      updateEditMode();
    }
    public void boardOptionsChanged() {
      updateBoard();
    }
    public void boardEditModeChanged(int newBoardEditMode) {
      updateEditMode();
    }
  }

  @Override
  public void gameModified(GameChangeEvent evt) {
    // Modifications that leave the board unchanged cause no redraw.
    if (evt.isBoardChanged())
      updateBoard();
  }

  public CurrentBoard() {
    initComponents();
  }
  private void initComponents() {

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 400, Short.MAX_VALUE)
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 300, Short.MAX_VALUE)
    );
  }

  /**
   * Empty hook for subclasses. setGameView calls it after the view listeners are moved but before
   * the game is rebound.
   */
  protected void gameViewChanged(GameView view) {
  }

  public GameView getGameView() {
    return gameView;
  }

  public void setGameView(GameView gameView) {
    GameView oldGameView = this.gameView;
    this.gameView = gameView;

    // update view listeners
    if (oldGameView!=null) {
      oldGameView.removeGameViewChangeListener(gameViewListener);
      oldGameView.removeChangeListener(gameViewListener);
    }
    // Cleared first, so a null view leaves no selection behind.
    setSelection(null);
    if (gameView!=null) {
      setSelection(gameView.getSelection());
      gameView.addGameViewChangeListener(gameViewListener);
      gameView.addChangeListener(gameViewListener);
    }
    gameViewChanged(gameView);
    setGame(gameView!=null ? gameView.getGame() : null);

    updateBoard();

    firePropertyChange(PROPERTY_GAMEVIEW, oldGameView, gameView);
  }
  
  /**
   * The listener is removed from the previous game before the new one is stored. Passing the same
   * game removes it and adds it back, so it is never registered twice.
   */
  private void setGame(Game g) {
    if (game!=null)
      game.removeGameChangeListener(this);
    game = g;
    if (game!=null)
      game.addGameChangeListener(this);
  }

  @Override
  protected Diagram getNewDiagram() {
    GameView gv = getGameView();
    // With no view there is nothing to draw, and null is returned.
    if (gv == null)
      return null;
    return gv.getCurrentDiagram();
  }

  @Override
  protected boolean hasTooltip(BoardPosition pos) {
    if (super.hasTooltip(pos)) // normal handling if warning already found
      return true;

    // Expects gameView to be set. A tooltip is shown only when the current node has a value mark
    // with an evaluation, the generation does move analysis, and the evaluation has an entry for
    // this position.
    ValueMark vm = gameView.getCurrentNode().getValueMark();
    if (vm==null || vm.getEvaluation()==null)
      return false;

    if (!gameView.getGeneration().isMoveAnalysis())
      return false;

    return vm.getEvaluation().get(pos)!=null;
  }

  @Override
  protected void findExtraItems(Diagram d, BoardExtra extra) {
    super.findExtraItems(d, extra);

    // Variation markers are added after the base extras. Then, if a tooltip position is set, the
    // analysis sequence for that position on the current node is added.
    gameView.findVariationMarkers(d, extra);

    BoardPosition tpos = getTooltipPosition();
    if (tpos!=null)
      GameView.addAnalysisSeq(d, extra, GameView.findAnalysisSeq(gameView.getCurrentNode(), tpos));
  }

}
