/*
 * Shows a labeled single-line text field filled with the given node's value, built once by the
 * constructor; edits in the field are not written back to the node by this class, and a null node
 * leaves the field empty.
 */
package oracle.dbtools.rdfgraph.r2rml.editor;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;
import oracle.dbtools.rdfgraph.r2rml.language.R2RMLNode;

/**
 * Internal GUI Component used by {@link R2RMLEditor} for ConstantNode
 *
 */
public class ConstantNodeEditor extends JPanel {
	R2RMLNode node;
	JLabel lblConstant;
	JTextField txtConstant;

	public ConstantNodeEditor(R2RMLNode node) {
		this.node = node;
		initUI();
	}

	private void initUI() {

		String nodeLabel = "";
		if (node != null) {
			nodeLabel = node.getValue();
		}
		lblConstant = new JLabel(R2RMLArb.getString("R2RMLEditor.ValuePrompt"));
		txtConstant = new JTextField(nodeLabel);
		lblConstant.setLabelFor(txtConstant);

		add(lblConstant);
		add(txtConstant);
		add(Box.createHorizontalGlue());
	}
}
