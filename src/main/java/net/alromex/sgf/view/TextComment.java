/*
 * Links a collected node comment to the diagram it was gathered into and the node it came from;
 * lombok generates the getters.
 */
package net.alromex.sgf.view;

import lombok.Getter;
import net.alromex.sgf.Node;
import net.alromex.sgf.property.ValueComment;

/**
 * Comment of a node collected into a diagram.
 */
@Getter
public class TextComment {
	private final Diagram diagram;
	private final Node node;
	private final ValueComment value;

	public TextComment(Diagram diagram, Node node, ValueComment value) {
		this.diagram = diagram;
		this.node = node;
		this.value = value;
	}
}
