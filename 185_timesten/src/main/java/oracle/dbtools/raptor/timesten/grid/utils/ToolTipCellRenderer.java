package oracle.dbtools.raptor.timesten.grid.utils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * ToolTipCellRenderer Class Creates a renderer which based on the label to show
 * object value and set the tool tip text to display the whole text.
 *
 */
public class ToolTipCellRenderer extends DefaultTableCellRenderer{

    /**
     * Create a ToolTipCellRenderer
     */
    public ToolTipCellRenderer() {
    	// Centers cell text in every column that uses this renderer.
    	super();
    	this.setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Reads straight from the model with row and column as given, so under sorting or column
        // reordering the shown value may not match the view cell. String.valueOf turns a null
        // value into the text "null".
        String aValueString = String.valueOf(table.getModel().getValueAt(row, column));
        label.setText(aValueString);
        // The tooltip repeats the full text so values cut off by the column width can still be
        // read.
        label.setToolTipText(aValueString);
        return label;
    }
}
