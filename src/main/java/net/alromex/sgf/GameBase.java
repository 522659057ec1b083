package net.alromex.sgf;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import net.alromex.util.EventMulticaster;

/**
 * Management of the {@link Game} properties.
 */
class GameBase implements GameConf, Serializable {
  /**
   * Board size is fixed at construction. The area is sx * sy, for example 19 x 19 = 361.
   */
  private final int sx, sy;
  private SGFConfig readConfig;
  private boolean fieldModified = false;

  // Change notification:
  private transient int fieldVersion = 0;
  /**
   * Transient, so after deserialization the field would be null; readObject recreates it.
   * fieldVersion is also transient and restarts at 0.
   */
  private transient EventMulticaster listenerList = new EventMulticaster();

  public GameBase(int x, int y) {
    sx = x;
    sy = y;
  }

  public int getXSize() {
    return sx;
  }

  public int getYSize() {
    return sy;
  }

  public int getBoardAreaSize() {
    return sx * sy;
  }

  /**
   * Returns the game level configuration object that was used for reading the
   * game.
   * 
   * @return the reading configuration
   */
  public SGFConfig getReadConfig() {
    return this.readConfig;
  }

  /** Set reading configuration. */
  protected void setReadConfig(SGFConfig val) {
    this.readConfig = val;
  }

  /**
   * Version of the data structure. Gets incremented at certain strategic
   * times.
   */
  public int getVersion() {
    return fieldVersion;
  }

  /**
   * Indicates situation where data structure either has changed or will
   * change shortly. Used in lazy update.
   */
  public void nextVersion() {
    // Only increments. Lazy caches compare against it to notice a change. setModified does not
    // bump it.
    fieldVersion++;
  }

  /**
   * Returns whether this game has been modified.
   * 
   * @return whether this game has been modified
   */
  public boolean isModified() {
    return fieldModified;
  }

  /**
   * Marks this game as "modified" or "not modified".
   */
  public void setModified(boolean val) {
    // Listeners are notified on every call, even when the flag does not change.
    fieldModified = val;
    fireGameModified(fieldModified);
  }

  private void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    in.defaultReadObject();
    // Listeners are not serialized. A deserialized game starts with none, and they must register
    // again.
    listenerList = new EventMulticaster();
  }

  /** Registers GameStyleListener. */
  public void addGameStyleListener(GameStyleListener l) {
    // Listeners are keyed by interface class, so each fire method reaches only those registered
    // under its own class.
    listenerList.add(GameStyleListener.class, l);
  }

  /** Removes GameStyleListener. */
  public void removeGameStyleListener(GameStyleListener l) {
    listenerList.remove(GameStyleListener.class, l);
  }

  /** Registers GameModifiedListener. */
  public void addGameModifiedListener(GameModifiedListener l) {
    listenerList.add(GameModifiedListener.class, l);
  }

  /** Removes GameModifiedListener. */
  public void removeGameModifiedListener(GameModifiedListener l) {
    listenerList.remove(GameModifiedListener.class, l);
  }

  /** Registers GamePreChangeListener. */
  public void addGamePreChangeListener(GamePreChangeListener l) {
    listenerList.add(GamePreChangeListener.class, l);
  }

  /** Removes GamePreChangeListener. */
  public void removeGamePreChangeListener(GamePreChangeListener l) {
    listenerList.remove(GamePreChangeListener.class, l);
  }

  /** Registers GameChangeListener. */
  public void addGameChangeListener(GameChangeListener l) {
    listenerList.add(GameChangeListener.class, l);
  }

  /** Removes GameChangeListener. */
  public void removeGameChangeListener(GameChangeListener l) {
    listenerList.remove(GameChangeListener.class, l);
  }

  /** Registers GameTreeChangeListener. */
  public void addGameTreeChangeListener(GameTreeChangeListener l) {
    listenerList.add(GameTreeChangeListener.class, l);
  }

  /** Removes GameTreeChangeListener. */
  public void removeGameTreeChangeListener(GameTreeChangeListener l) {
    listenerList.remove(GameTreeChangeListener.class, l);
  }

  /** Registers StopEditListener. */
  public void addStopEditListener(StopEditListener l) {
    listenerList.add(StopEditListener.class, l);
  }

  /** Removes StopEditListener. */
  public void removeStopEditListener(StopEditListener l) {
    listenerList.remove(StopEditListener.class, l);
  }

  /** Registers UndoListener. */
  public void addUndoListener(GameUndoListener l) {
    // Registered under GameUndoListener.class, the key fireGameUndoChanged iterates.
    listenerList.add(GameUndoListener.class, l);
  }

  /** Removes UndoListener. */
  public void removeUndoListener(GameUndoListener l) {
    listenerList.remove(GameUndoListener.class, l);
  }

  // EVENT DISPATCHING HELPERS:

  protected void fireGameStyle() {
    // Listeners are called in the order EventMulticaster returns them. A listener that throws
    // stops the remaining ones.
    for (GameStyleListener l : listenerList.iterator(GameStyleListener.class))
      l.gameStyleChange();
  }

  protected void fireGameModified(Boolean mod) {
    for (GameModifiedListener l : listenerList.iterator(GameModifiedListener.class))
      l.gameModified(mod);
  }

  protected void fireGamePreModification(GamePreChangeEvent event) {
    for (GamePreChangeListener l : listenerList.iterator(GamePreChangeListener.class))
      l.gamePreModification(event);
  }

  protected void fireStopEditEvent(StopEditEvent event) {
    for (StopEditListener l : listenerList.iterator(StopEditListener.class))
      l.editingStopped(event);
  }

  protected void fireGameChanged(GameChangeEvent evt) {
    for (GameChangeListener l : listenerList.iterator(GameChangeListener.class))
      l.gameModified(evt);
  }

  protected void fireGameTreeChanged(GameTreeChangeEvent evt) {
    for (GameTreeChangeListener l : listenerList.iterator(GameTreeChangeListener.class))
      l.gameTreeModified(evt);
  }

  protected void fireGameUndoChanged() {
    for (GameUndoListener l : listenerList.iterator(GameUndoListener.class))
      l.undoChanged();
  }
}
