/*
 * Renders a table cell as a horizontal progress bar showing a percentage, taking the current count
 * from the cell and the total from the column just to its right.
 */
package oracle.dbtools.migration.datamove.online;

import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ProgressCellRenderer extends JProgressBar implements
		TableCellRenderer {
	private static final long serialVersionUID = 5025669702231183466L;

	public ProgressCellRenderer() {
		super(0);
		setBorderPainted(false);
		setStringPainted(true); // Show percentage in output.
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int col) {
		// Both values must be Long, or the bar keeps its previous value. A current value of 25
		// with a total of 200 gives 2500 / 200 = 12 percent, and a total of zero shows 100.
		if (value instanceof Long) {
			setBackground(table.getBackground());
			int currentValue = ((Long) value).intValue();
			Object obj = table.getValueAt(row, col + 1);
			if (obj instanceof Long) {
				int maxValue = ((Long) obj).intValue();
				if (maxValue == 0) {
					this.setValue(100);
				} else {
					setValue((int) ((currentValue * 100L) / maxValue));
				}
			}
		}
		return this;
	}
}
