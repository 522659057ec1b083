package alromex.gui;

/**
 * Small interface for a visual GameCursor.
 */
public interface GameViewChangeListener {

    /**
     * Notify listener that board options have changed. This can alter
     * the displayed diagram.
     */
    void boardOptionsChanged();

    /**
     * Board edit mode has been changed.
     */
    void boardEditModeChanged(int newBoardEditMode);

}

// eof
