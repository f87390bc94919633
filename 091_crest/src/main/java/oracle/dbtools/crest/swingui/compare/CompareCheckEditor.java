/*
 * Turns the compare-tree renderer into an in-place tree editor whose checkbox writes straight into
 * the node being edited. The editing component is the same panel the renderer builds, and
 * rendering stores the current node in the inherited `node` field, which actionPerformed then
 * updates and getCellEditorValue returns. Listeners are kept in a set and told when editing is
 * cancelled.
 */
package oracle.dbtools.crest.swingui.compare;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JTree;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.TreeCellEditor;

public class CompareCheckEditor extends CompareTreeRenderer implements
		TreeCellEditor, ActionListener {
	private Set listeners = new HashSet();
	protected CellEditorListener list;

	public CompareCheckEditor(boolean showCheckbox) {
		super(showCheckbox);
		// Registering this editor on the inherited checkbox sends every click to actionPerformed.
		cbox.addActionListener(this);
	}

	@Override
	public Component getTreeCellEditorComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row) {
		// Selected and hasFocus are forced to true so the cell being edited always draws
		// highlighted; the call also sets `node`.
		Component comp = getTreeCellRendererComponent(tree, value, true,
				expanded, leaf, row, true);
		return comp;
	}

	public boolean stopCellEditing() {
		return true;
	}

	public Object getCellEditorValue() {
		// Returns the node itself; the checkbox state was already written into it by
		// actionPerformed.
		return node;
	}

	public boolean isCellEditable(java.util.EventObject event) {
		return true;
	}

	public boolean shouldSelectCell(java.util.EventObject event) {
		return true;
	}

	public void cancelCellEditing() {
		fireEditingCanceled();
	}

	public void addCellEditorListener(CellEditorListener listener) {
		// Backed by a HashSet, so adding the same listener twice registers it once.
		listeners.add(listener);
	}

	public void removeCellEditorListener(CellEditorListener listener) {
		listeners.remove(listener);
	}

	protected void fireEditingStopped() {
		// Iterates an array copy of the set; an exception from one listener is ignored so later
		// listeners are still notified.
		CellEditorListener[] ls = (CellEditorListener[]) listeners
				.toArray(new CellEditorListener[0]);
		for (int i = 0; i < ls.length; i++) {
			try {
				ls[i].editingStopped(new ChangeEvent(this));
			} catch (Exception e) {
			}
		}
	}

	protected void fireEditingCanceled() {
		CellEditorListener[] ls = (CellEditorListener[]) listeners
				.toArray(new CellEditorListener[0]);
		for (int i = 0; i < ls.length; i++) {
			try {
				ls[i].editingCanceled(new ChangeEvent(this));
			} catch (Exception e) {
			}
		}
	}

	public void actionPerformed(ActionEvent event) {
		// Relies on getTreeCellEditorComponent having run first, since `node` is whatever was
		// rendered last.
		node.setSelected(cbox.isSelected());

	}

}
