package net.alromex.sgf.view;

/**
 * Holder of the diagram currently shown.
 */
public interface DiagramCache {
	Diagram getCurrentDiagram();
}
