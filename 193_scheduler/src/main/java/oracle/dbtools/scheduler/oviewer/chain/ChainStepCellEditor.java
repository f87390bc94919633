/*
 * Abstract base for editing cells in a chain's steps grid. getComponent works in two passes: the
 * version field first decides which columns may be edited, then the column picks the component.
 * Flag columns get a True/False combo, the credential owner gets a schema list read from the
 * database, and all other columns get text fields. The component is kept in the renderer field so
 * getValue can read the user's entry back, and the popup flag chooses between plain Swing combo
 * boxes and the table-aware ones from AbstractCustomCellEditor.
 */
package oracle.dbtools.scheduler.oviewer.chain;

import java.sql.Connection;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.celleditor.AbstractCustomCellEditor;
import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scheduler.generator.DBMSSchedulerCodeGenerator;
import oracle.ide.Ide;

/**
 * This is the cell editor for the steps grid of a Chain 
 * 
 */
public abstract class ChainStepCellEditor extends AbstractCustomCellEditor {
	
	//@see ChainStepCellRenderer
	public final static int COL_PROGRAM_NAME = 5;
	public final static int COL_EVENT_SCHEDULE_OWNER = 6;
	public final static int COL_EVENT_SCHEDULE_NAME = 7;
	public final static int COL_EVENT_QUEUE_OWNER = 8;
	public final static int COL_EVENT_QUEUE_NAME = 9;
	public final static int COL_EVENT_QUEUE_AGENT = 10;
	public final static int COL_EVENT_CONDITION = 11;
	public final static int COL_SKIP = 12;
	public final static int COL_PAUSE = 13;
	public final static int COL_RESTART_ON_RECOVERY = 14;
	//11.1
	public final static int COL_CREDENTIAL_OWNER = 15;
	public final static int COL_CREDENTIAL_NAME = 16;
	public final static int COL_DESTINATION = 17;
	//11.2
	public final static int COL_RESTART_ON_FAILURE = 18;
	JComponent renderer = null;
	/**
	 * True when the editor is built for a popup; it switches the boolean and credential-owner
	 * columns to plain JComboBox instances.
	 */
	boolean popup = false;
	/**
	 * Defaults to V11_2, which allows the widest set of editable columns, and decides editability
	 * in getComponent.
	 */
	ChainStepCellRenderer.Version version = ChainStepCellRenderer.Version.V11_2;
	
	public ChainStepCellEditor(boolean popup) {
		this.popup =popup;
	}
	public ChainStepCellEditor() {
		this(false);
	}
	

	@Override
	public JComponent getComponent(JTable table, Object dflt, int row, int column){
		
		DBMSSchedulerCodeGenerator codeGen = DBMSSchedulerCodeGenerator.getInstance();
		String sql			    = null;
		renderer = null;
		boolean editable = false;
		renderer = new JTextField(dflt == null? "NULL" : dflt.toString());
		((JTextField)renderer).setEditable(false);

		// Editability grows with the version. V10_2 allows the pause, skip and restart-on-recovery
		// columns, V11_1 adds destination and both credential columns, and V11_2 adds
		// restart-on-failure. Any other version leaves editable false.
		switch (version){
		case V10_2:
			// 10.2.0.x
			editable = (column == COL_PAUSE || column == COL_SKIP || column == COL_RESTART_ON_RECOVERY);
			break;
		case V11_1:
			// 11.1.0.x
			editable = (column == COL_PAUSE || column == COL_SKIP || column == COL_RESTART_ON_RECOVERY || 
					column == COL_DESTINATION || column == COL_CREDENTIAL_OWNER || column == COL_CREDENTIAL_NAME) ;	

			break;
		case V11_2:
			// 11.2.0.x
			editable = (column == COL_PAUSE || column == COL_SKIP || column == COL_RESTART_ON_RECOVERY || column == COL_RESTART_ON_FAILURE
					|| column == COL_DESTINATION || column == COL_CREDENTIAL_OWNER || column == COL_CREDENTIAL_NAME) ;	
			break;
		default:
			break;
		}

		// The editable flag reaches only the text-field columns, because the boolean combos are
		// always built non-editable. In practice it governs COL_CREDENTIAL_NAME and
		// COL_DESTINATION; for example, destination at 17 is read-only under V10_2 and editable
		// under V11_1 or V11_2.
		switch(column){
		case COL_SKIP: 
		case COL_PAUSE: 
		case COL_RESTART_ON_RECOVERY:
		case COL_RESTART_ON_FAILURE:
			if(popup) {
				renderer = getBoolean(dflt,false); 
			} else {
				// In the grid form the value's text goes through Boolean.valueOf, so "TRUE" or
				// "true" becomes true and anything else becomes false.
				renderer = getBooleanJComboBox(table,Boolean.valueOf(dflt.toString()), false,false);
			}
			break;	
		case COL_CREDENTIAL_OWNER:

			// The schema list needs a connection, which is taken from the last active view when
			// that view is an XMLBasedEditor. The list query is generated for that connection's
			// database version and promoted to DBA views before it fills the combo, with the
			// current value, or "NULL", passed as the default.
			Object editor = Ide.getMainWindow().getLastActiveView();
			if(editor instanceof XMLBasedEditor){
				Connection conn = ((XMLBasedEditor)editor).getConnection();
				sql = codeGen.generate(RaptorVersionTracker.getDbVersion(conn).toCanonicalString(), "SCHEMAS_LIST", null);
				//promote to the DBA views
				sql   = QueryUtils.promoteToDba(sql,conn);
				SQLComboxModel model = new SQLComboxModel(((XMLBasedEditor)editor).getConnection(), sql, null, 
						dflt == null? "NULL" : dflt.toString());
				renderer = popup ? new JComboBox() : getJComboBox(table,new Object[]{},false,false);
				((JComboBox) renderer).setModel(model);
			} else {
				// Without such a view the owner falls back to a text field. It shows empty text
				// for a null value and keeps JTextField's default editability.
				renderer = new JTextField(dflt == null ? null : dflt.toString());
			}
			break;	
		case COL_CREDENTIAL_NAME:
		case COL_DESTINATION:
		default:
			
			renderer = new JTextField(dflt == null ? "NULL" : dflt.toString());
			((JTextField)renderer).setEditable(editable);
			break;	
		}
		return renderer;		
	}

	
	/**
	 * Reads back whatever getComponent built last: text for a text field, the selected item for a
	 * combo with a "NULL" item mapped to null, or the spinner value. It returns null if nothing
	 * has been built yet.
	 */
	public Object getValue(){
		if (renderer  instanceof JTextField) {
			return ((JTextField)renderer).getText();
		} else if (renderer instanceof JComboBox){
			Object value = ((JComboBox)renderer).getSelectedItem();
			if(value != null  && value.equals("NULL")) {value = null;}
			return value;
		} else if (renderer instanceof JSpinner) {
			return ((JSpinner)renderer).getValue();
		}
		return null;
	}
	
	

	/**
	 * Text values map case-insensitively, with "true" giving TRUE and anything else giving FALSE.
	 * A null value keeps the first item, TRUE, selected.
	 */
	protected static JComponent getBoolean(Object value, boolean editable){
		JComboBox renderer = new JComboBox(new Object[]{Boolean.TRUE, Boolean.FALSE});		 
		if(value != null) {
			if (value instanceof Boolean) {
				renderer.setSelectedItem(value);
			} else {
				renderer.setSelectedItem(Boolean.valueOf(value.toString().toUpperCase()));
			}
		}
		renderer.setEditable(editable);
		return renderer;		
	}  
	

}
