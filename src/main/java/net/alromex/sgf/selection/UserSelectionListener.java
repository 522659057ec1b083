package net.alromex.sgf.selection;

import java.util.EventListener;

/**
 * Listener for changes of a user selection.
 */
public interface UserSelectionListener extends EventListener {
	void selectionModified(UserSelectionEvent evt);
}
