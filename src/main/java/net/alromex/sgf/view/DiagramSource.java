package net.alromex.sgf.view;

/**
 * Source that builds a diagram on request.
 */
public interface DiagramSource {
	Diagram getDiagram();
}
