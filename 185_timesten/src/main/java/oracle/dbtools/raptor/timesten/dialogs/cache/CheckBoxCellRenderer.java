/*
 * One check box instance paints every cell. Each render call reloads the checked state and the
 * enabled state from the model, ignoring the value argument. It also records whether the cell has
 * focus, so that paintBorder can draw a focus rim in the paint that follows.
 */
package oracle.dbtools.raptor.timesten.dialogs.cache;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

// Cell renderer for checkbox.
// Uses isCellEditable() of the table model to decide whether the checkbox is enabled.

class CheckBoxCellRenderer extends JCheckBox implements TableCellRenderer {

	CGCTableColsTableModel tableModel;
	/**
	 * Written by each render call and read by the next paintBorder, since the same component is
	 * reused for every cell.
	 */
	private boolean hasFocusOnField;

	public CheckBoxCellRenderer(CGCTableColsTableModel tableModel) {
		super();
		this.tableModel = tableModel;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, // not
																				// used
			boolean isSelected, // not used. no row selection.
			boolean hasFocus, int rowIndex, int colIndex) {
		try {
			// A null or non-Boolean model value throws here; the exception is swallowed and the
			// component is returned as it stands.
			setSelected((Boolean) tableModel.getValueAt(rowIndex, colIndex));
			boolean b = tableModel.isCellEditable(rowIndex, colIndex);
			setEnabled(b);
			// Editable cells are white and read-only cells light grey.
			setBackground(b ? Color.white : new Color(220, 220, 220)); //special color for disabled checkbox
			if (hasFocus) {
				hasFocusOnField = true;
			} else {
				hasFocusOnField = false;
			}
			setHorizontalAlignment(SwingConstants.LEFT);
		} catch (Exception e) {
		}
		return this;
	}

    @Override
    protected void paintBorder(Graphics g) {

        if (hasFocusOnField) {

            Color col = g.getColor();

            g.setColor(UIManager.getColor("CheckBox.focus"));

            // Uses the clip bounds, so the rim outlines the area being painted.
            Rectangle r = g.getClip().getBounds();

            // paint focus rim
            g.drawRect(r.x, r.y, r.width - 1, r.height - 1);

            g.setColor(col);

        }
        super.paintBorder(g);
    }

}
