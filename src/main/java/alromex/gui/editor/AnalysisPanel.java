/*
 * Shows the current node's evaluation values in one label, formatted through the ANALYSIS_VALUES
 * text, and hides the panel when there are none; GameViewPanel calls updateView on each node, game
 * or view change.
 */
package alromex.gui.editor;

import java.awt.BorderLayout;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import net.alromex.sgf.Node;
import net.alromex.sgf.property.MoveEvaluation;
import net.alromex.sgf.property.NodeEvaluation;
import net.alromex.sgf.property.ValueMark;

/**
 * Analysis of the current position (winrate and score for the player to move); hidden when the
 * node has none.
 */
public class AnalysisPanel extends GameViewPanel
{
	private final JLabel values = new JLabel();

	public AnalysisPanel()
	{
		setLayout(new BorderLayout());
		values.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(values, BorderLayout.CENTER);
		setVisible(false);
	}

	@Override
	void updateView()
	{
		// Each step passes null on, so a missing view, node, value mark or evaluation all leave me
		// null and hide the panel.
		Node node = gameView != null ? gameView.getCurrentNode() : null;
		ValueMark mark = node != null ? node.getValueMark() : null;
		NodeEvaluation eval = mark != null ? mark.getNodeEval() : null;
		MoveEvaluation me = eval != null ? eval.getEvaluation() : null;
		if ( me != null )
		{
			values.setText(MessageFormat.format(EditUtil.getString("ANALYSIS_VALUES"),
				me.getWinrate(), me.getScoreLead(), me.getVisits()));
		}
		setVisible(me != null);
	}
}
