/*
 * Swing table model listing database containers with their name, mode and display version, plus a
 * check box for whether to act on each one. Rows are RestVersionObject instances held in a list,
 * and each change fires the matching table event so the view repaints. updateProcessSelection
 * applies select all or deselect all for one process. The editable flag on each row decides
 * whether the user may toggle its check box.
 */
package oracle.dbtools.rest.install;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import oracle.dbtools.rest.RestArb;

public class RestVersionTableModel extends AbstractTableModel
{
	public static final int NAME_COL = 0;
	public static final int MODE_COL = 1;
	public static final int VERSION_COL = 2;
	public static final int SELECT_COL = 3;
	
    /**
     * The header order must match the column index constants above.
     */
    private final String[] COLUMN_NAMES = {
    		RestArb.getString("LABEL_NAME"),
    		RestArb.getString("LABEL_MODE"),
    		RestArb.getString("LABEL_VERSION"),
    		RestArb.getString("LABEL_INSTALL_HDR")
    		};

    protected List<RestVersionObject> data = new ArrayList<RestVersionObject>();

    public void addRow(String name, int conId, String mode, String version, String displayVersion, String installType, Boolean selected, Boolean editable) {
    	data.add(new RestVersionObject(name, conId, mode, version, displayVersion, installType, selected, editable));
        // The new row is always last, so the first and last inserted index are both size-1.
        fireTableRowsInserted(data.size()-1, data.size()-1);
    }

    public void addRow(RestVersionObject obj) {
    	data.add(obj);
        fireTableRowsInserted(data.size()-1, data.size()-1);
    }    
    
    public RestVersionObject getRowObject(int row) {
        return data.get(row);
    }
    
    public List<RestVersionObject> getData()
    {
    	return data;
    }

    public void removeAll() {
        // Replaces the list rather than clearing it, so a list obtained earlier from getData keeps
        // the old rows.
        data = new ArrayList<RestVersionObject>();
        fireTableDataChanged();
    }
    
    public void updateProcessSelection(boolean allSelected, String forProcess)
    {
    	if (getData()!=null) {	    
	    	for (int i=0; i< getRowCount(); i++) {
	    		RestVersionObject reference = getRowObject(i); 
		    	if (reference!=null) {
		    		String mode = reference.getMode(); 
		    		String installType = reference.getInstallType();
		    		// Only MOUNTED rows, and READ ONLY rows other than PDB$SEED, qualify; a null
		    		// mode throws here.
		    		boolean isValidMode = (mode.equals("MOUNTED") || (mode.equals("READ ONLY") && !reference.getName().equals("PDB$SEED")));
		    		boolean isValidInstallType = false;
		    		if (installType!=null) {
		    			// Rows with no install type never qualify, and a process other than the
		    			// three cases below leaves them unqualified too.
		    			switch (forProcess) {
		    			case "INSTALL":
		    				isValidInstallType = (installType.equals("INSTALL") || installType.equals("UPGRADE"));
		    				break;
		    			case "REPAIR":
		    				isValidInstallType = (installType.equals("REPAIR"));
		    				break;
		    			case "UNINSTALL":
		    				isValidInstallType = (installType.equals("UNINSTALL"));
		    				break;	
		    			}
		    		}
		    		if (isValidInstallType && isValidMode) {
		    			// Select all locks each qualifying row as checked. Deselect all unchecks
		    			// it, but only READ ONLY rows become editable again, while MOUNTED rows
		    			// stay locked. Example: a READ ONLY row with UPGRADE, under INSTALL with
		    			// allSelected false, ends editable and unchecked.
		    			if (allSelected) {	// for the Select All function
		    				reference.setEditable(false);
			    			reference.setSelected(true);
		    			} else {
		    				if (mode.equals("READ ONLY")) {
		    					reference.setEditable(true);	// for the Deselect All function
			    				reference.setSelected(false);
		    				} else {
		    					reference.setEditable(false);	// for the Deselect All function
			    				reference.setSelected(false);
		    				}
		    			}
		    			// Rows that do not qualify keep their previous flags and fire no event.
		    			fireTableCellUpdated(i, SELECT_COL);
		    		}
            	}
	    	}
    	} 
    }
    
    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int col) {
        return COLUMN_NAMES[col];
    }

    @Override
    public Class getColumnClass(int col) {
        // Returning Boolean for the select column lets JTable draw a check box.
        switch (col) {
            case SELECT_COL:
                return Boolean.class;
            default:
                return String.class;
        }
    }

    @Override
    public Object getValueAt(int row, int col) {
    	RestVersionObject obj = data.get(row);
        switch (col) {
        case NAME_COL:
            return obj.getName();
        case MODE_COL:
        	return obj.getMode();
        case VERSION_COL:
        	// Shows the display version, not the raw version string.
        	return obj.getDisplayVersion();
        case SELECT_COL:
            return obj.isSelected();
        }
        return null;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        if (col == SELECT_COL) {
        	RestVersionObject ref = data.get(row);
        	if (ref!=null) {
        		return ref.isEditable();
        	}
        	return false;
        }
        return false;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
    	RestVersionObject obj = data.get(row);
        switch (col) {
        case SELECT_COL:
            // Non-editable rows ignore the new value, but the update still fires so the view
            // redraws the unchanged state.
            if (obj.isEditable()) {
            	obj.setSelected(((Boolean) value).booleanValue());
            }
            fireTableCellUpdated(row, col);
            break;
        }
    }
}
