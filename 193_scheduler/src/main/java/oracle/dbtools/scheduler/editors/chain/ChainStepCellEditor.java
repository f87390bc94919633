/*
 * Builds the in-place editor for a cell in a chain step table whose indices 0 to 10 match the
 * constants below. The four flag indices (skip, pause, restart on recovery, restart on failure)
 * get a Boolean combo box. Every other index gets a read-only text field that shows "NULL" for a
 * null value. getComponent stores the component it builds in a field, and getValue reads the edit
 * back from that same component, so getValue always reflects the latest getComponent call.
 */
package oracle.dbtools.scheduler.editors.chain;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.celleditor.AbstractCustomCellEditor;

public class ChainStepCellEditor extends AbstractCustomCellEditor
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
		
	JComponent renderer = null;
	/**
	 * Chooses between the two Boolean combo styles in getComponent; it is fixed by the
	 * constructor, and the no-argument constructor passes false.
	 */
	boolean popup = false;
	
	public ChainStepCellEditor(boolean popup)
	{
		this.popup = popup;
	}
	
	public ChainStepCellEditor() {
		this(false);
	}	

	@Override
	public JComponent getComponent(JTable table, Object value, int column, int row) {
		renderer = null;
		// Only the flag indices set this to true, and they never reach the default branch, so
		// every text field built here is read-only.
		boolean editable = (column == COL_SKIP) || (column == COL_PAUSE) || (column == COL_RESTART_ON_RECOVERY) || (column == COL_RESTART_ON_FAILURE);
		
        switch (column){
        case COL_SKIP :
        case COL_PAUSE :
        case COL_RESTART_ON_RECOVERY:
        case COL_RESTART_ON_FAILURE:
        	// In popup mode the combo holds Boolean objects; otherwise the library's boolean combo
        	// is built from the cell text, and a null value shows as false.
        	if(popup){
              renderer = getBoolean(value, false, true);
        	} else {
              // Boolean.valueOf is case-insensitive, so "TRUE" maps to true and any other text,
              // such as "Y", maps to false.
              renderer = getBooleanJComboBox(table, Boolean.valueOf(String.valueOf(value)), false, false);
        	}
            break;
        default:
            renderer = new JTextField(value == null ? "NULL": value.toString());
            ((JTextField)renderer).setEditable(editable);
        }
        
        return renderer;		
	}

	@Override
	public Object getValue()
	{
		// Stays null if no component has been built yet or if the component is none of the three
		// checked types.
		Object result = null;
		
		if(renderer instanceof JTextField){
			result = ((JTextField)renderer).getText();
		} else if(renderer instanceof JComboBox){
			result = ((JComboBox)renderer).getSelectedItem();
			// The literal "NULL" entry is turned back into a real null; Boolean items from popup
			// mode never equal it, so they pass through unchanged.
			if(result != null && result.equals("NULL"))
				result = null;
		} else if(renderer instanceof JSpinner){
			result = ((JSpinner)renderer).getValue();
		}
		
		return result;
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
        // A null value leaves the combo's default selection, the first item, TRUE. A non-Boolean
        // value is upper-cased and parsed, so "true" selects TRUE and "yes" selects FALSE, which
        // means every non-null value matches an item.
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
