/*
 * Empty callbacks that GameCursor calls on each registered listener when its game, node, path,
 * next color, generation or label settings change, or editing stops; subclasses override what they
 * need.
 */
package net.alromex.sgf.view;

import java.util.List;

import net.alromex.sgf.Game;
import net.alromex.sgf.Node;

/**
 * Game view cursor listener.
 */
public class GameCursorListener {

	public void gameChanged(Game game) {
	}

	public void currentNodeChanged(Node oldNode, Node newNode) {
	}

	public void currentPathChanged(List<Node> oldPath, List<Node> newPath) {
	}

	/**
	 * Receives the override field, 0 when unset, not the resolved next color.
	 */
	public void nextColorChanged(int newColor) {
	}

	public void generationChanged(DiagramGeneration gen) {
	}

	public void editLabelAutoincChanged(boolean autoinc) {
	}

	public void editLabelNextChanged(String label) {
	}

	public void stopEdit() {
		
	}

}
