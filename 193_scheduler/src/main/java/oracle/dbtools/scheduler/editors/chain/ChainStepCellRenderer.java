/*
 * Paints each cell of a chain step table using the same index layout as the chain step cell
 * editor: a Boolean combo box for the four flag indices and a read-only text field showing "NULL"
 * for nulls elsewhere. A new component is built on every call, and the selection and focus flags
 * are ignored.
 */
package oracle.dbtools.scheduler.editors.chain;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

public class ChainStepCellRenderer implements TableCellRenderer
{
	public static final int COL_OWNER = 0;
	public static final int COL_STEP_NAME = 1;
	public static final int COL_STEP_TYPE = 2;
	public static final int COL_PROGRAM_OWNER = 3;
	public static final int COL_PROGRAM_NAME = 4;
	public static final int COL_EVENT_SCHEDULE_NAME = 5;
	public static final int COL_CHAIN_NAME = 6;
	public static final int COL_SKIP = 7;
	public static final int COL_PAUSE = 8;
	public static final int COL_RESTART_ON_RECOVERY = 9;
	public static final int COL_RESTART_ON_FAILURE = 10;
		
	/**
	 * Holds only the most recently built component; nothing else in this class reads it.
	 */
	JComponent renderer = null;
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int column, int row)
	{
		// Stays true only for the flag indices, which take the combo branch, so every text field
		// built here is read-only.
		boolean editable = (column == COL_SKIP) || (column == COL_PAUSE) || (column == COL_RESTART_ON_RECOVERY) || (column == COL_RESTART_ON_FAILURE);
		
        switch (column){
        case COL_SKIP :
        case COL_PAUSE :
        case COL_RESTART_ON_RECOVERY:
        case COL_RESTART_ON_FAILURE:
              renderer = getBoolean(value, false, true);
            break;
        default:
            renderer = new JTextField(value == null ? "NULL": value.toString());
            ((JTextField)renderer).setEditable(editable);
        }
        
        return renderer;
	}

	
	/**
	 * Returns a ListBox
	 * @param value
	 * @param editable
	 * @param items - list of possible values.
	 * @return
	 */
    protected static JComponent getListBox(Object value, boolean editable, String... items)
    {
        JComboBox cb = new JComboBox(items);
        // setEditable runs after the selection, so the combo is still non-editable when this line
        // runs. An upper-cased value that is not in items therefore leaves the first item
        // selected.
        if (value != null)
            cb.setSelectedItem(value.toString().toUpperCase());
        cb.setEditable(editable);
        return cb;
    }   
	
	/**
	 * Returns a boolean combo box.
	 * @param value
	 * @param editable
	 * @param enabled
	 * @return
	 */
    protected static JComponent getBoolean(Object value, boolean editable, boolean enabled)
    {
        // Items are Boolean objects, so a Boolean value is matched directly and text is
        // upper-cased and parsed first; "true" selects TRUE, "no" selects FALSE, and null keeps
        // the first item, TRUE.
        JComboBox cb = new JComboBox(new Object[] {Boolean.TRUE, Boolean.FALSE});
        if (value != null) {
            if (value instanceof Boolean)
                cb.setSelectedItem(value);
            else
                cb.setSelectedItem(Boolean.valueOf(value.toString().toUpperCase()));
        }
        cb.setEditable(editable);
        cb.setEnabled(enabled);
        return cb; 
    } 	
}
