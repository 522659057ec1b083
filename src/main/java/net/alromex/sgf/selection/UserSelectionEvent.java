package net.alromex.sgf.selection;

import java.util.EventObject;

/**
 * A user selection was modified; the source is the selection.
 */
public class UserSelectionEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public UserSelectionEvent(UserSelection source) {
		super(source);
	}
}
