package oracle.dbtools.scheduler.oviewer.chain;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellRenderer;

/**
 * Renders one chain step row of a table, building a fresh component for every cell so that no
 * state leaks between cells. The COL_ constants below must stay in the same order as PROPERTIES in
 * ChainStepUpdateAction.
 */
public abstract class ChainStepCellRenderer implements TableCellRenderer {
	
	
	/**
	 * Fixed to V11_2 here and never changed in this class, so only the V11_2 branch of the version
	 * switch is ever taken.
	 */
	Version version = Version.V11_2;

	// TODO can i get the version for real?
	// TODO can i change the schema when i get this?
	public static enum Version {V10_2, V11_1, V11_2};

	/**
	 * Column indexes into the table model, matched against the column argument of
	 * getTableCellRendererComponent.
	 */
	public static final int COL_OWNER								=  0;
	public static final int COL_CHAIN_NAME							=  1;
	public static final int COL_STEP_NAME							=  2;
	public static final int COL_STEP_TYPE							=  3;
	public static final int COL_PROGRAM_OWNER						=  4;
	public static final int COL_PROGRAM_NAME						=  5;
	public static final int COL_EVENT_SCHEDULE_OWNER				=  6;
	public static final int COL_EVENT_SCHEDULE_NAME					=  7;
	public static final int COL_EVENT_QUEUE_OWNER					=  8;
	public static final int COL_EVENT_QUEUE_NAME					=  9;
	public static final int COL_EVENT_QUEUE_AGENT					= 10;
	public static final int COL_EVENT_CONDITION						= 11;
	public static final int COL_SKIP								= 12;
	public static final int COL_PAUSE								= 13;
	public static final int COL_RESTART_ON_RECOVERY					= 14;
	public static final int COL_CREDENTIAL_OWNER					= 15;
	public static final int COL_CREDENTIAL_NAME						= 16;
	public static final int COL_DESTINATION							= 17;
	public static final int COL_RESTART_ON_FAILURE					= 18;

	
	/**
	 * Holds the component most recently returned. It is replaced on every call, so sharing this
	 * renderer across tables is safe only on the event thread.
	 */
	JComponent renderer = null;

	@Override
	public Component getTableCellRendererComponent(JTable table,
										Object value, 
										boolean isSelected, 
										boolean hasFocus, 
										int row, 
										int column) {

		// Only the version switch below sets this. It stays false for any column not listed there.
		boolean editable = false;
		
		// Default read-only text field. A null value shows as the text "NULL", which
		// ValueUtil.getValue turns back into null for combo boxes.
		renderer = new JTextField(value==null?"NULL":value.toString());
		((JTextField)renderer).setEditable(false);

		// Picks the editable columns by version. Each later version adds columns to the one
		// before: 11.1 adds destination and credentials, and 11.2 adds restart on failure.
		switch (version) {
		case V10_2:
			editable = (column == COL_PAUSE 
						|| column == COL_SKIP
						|| column == COL_RESTART_ON_RECOVERY);
			break;
		case V11_1:
			editable = (column == COL_PAUSE 
						|| column == COL_SKIP
						|| column == COL_RESTART_ON_RECOVERY
						|| column == COL_DESTINATION
						|| column == COL_CREDENTIAL_OWNER
						|| column == COL_CREDENTIAL_NAME);
			break;
		case V11_2:
			editable = (column == COL_PAUSE 
						|| column == COL_SKIP
						|| column == COL_RESTART_ON_RECOVERY
						|| column == COL_RESTART_ON_FAILURE
						|| column == COL_DESTINATION
						|| column == COL_CREDENTIAL_OWNER
						|| column == COL_CREDENTIAL_NAME);
			break;
		}

		switch (column) {

		case COL_OWNER:
			// fixed in model
			break;
		case COL_CHAIN_NAME:
			// fixed in model
			break;
		case COL_STEP_NAME:
			// fixed in model
			break;
			
			
		case COL_STEP_TYPE:
			// possible types:
			// PROGRAM (always possible)
			// CHAIN (always possible)
			// EVENT_SCHEDULE (11.1) we can check the version, but we would need to be sure what the admin user can see
			// EVENT_QUEUE (11.1) we would need to presume admin user can see everything
			// CUSTOM_EVENT_SCHEDULED (11.1 and 11.2) (11.2 is just ordering of attributes)
			// CUSTOM_EVENT_QUEUE (11.1 and 11.2) (11.2 is just ordering of attributes)
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
			
			
		case COL_PROGRAM_OWNER:
			// dependencies:
			// these will depend on
			// step type is not 
			//     EVENT_SCHEDULE, EVENT_QUEUE
			// if we want to have populated
			// would need step name?
			// so not on list must select step name
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
		case COL_PROGRAM_NAME:
			// dependencies:
			// these will depend on
			// step type is not 
			//     EVENT_SCHEDULE, EVENT_QUEUE
			// if we want to have populated
			// would need step name
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
			
			
			
		case COL_EVENT_SCHEDULE_OWNER:
			// dependencies:
			// these will depend on
			// step type is
			//     EVENT_SCHEDULE
			// if we want to have populated
			// would need step name?
			// so not on list must select step name
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
		case COL_EVENT_SCHEDULE_NAME:
			// dependencies:
			// these will depend on
			// step type is
			//     EVENT_SCHEDULE
			// if we want to have populated
			// would need step name
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
			
			
			
		case COL_EVENT_QUEUE_OWNER:
			// dependencies:
			// these will depend on
			// step type is
			//     EVENT_QUEUE
			// if we want to have populated
			// would need step name?
			// so not on list must select step name
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
		case COL_EVENT_QUEUE_NAME:
			// dependencies:
			// these will depend on
			// step type is
			//     EVENT_QUEUE
			// if we want to have populated
			// would need step name
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
		case COL_EVENT_QUEUE_AGENT:
			// dependencies:
			// these will depend on
			// step type is
			//     EVENT_QUEUE
			// if we want to have populated
			// would need step name
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
			
			
		case COL_EVENT_CONDITION:
			// dependencies:
			// these are dependent on step type
			//    EVENT_SCHEDULE
			//    EVENT_QUEUE
			// depending on the combination
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
			
			
		// All four flag columns share a true/false combo. It is always built non-editable,
		// whatever the version switch decided.
		case COL_SKIP:
		case COL_PAUSE:
		case COL_RESTART_ON_RECOVERY:
		case COL_RESTART_ON_FAILURE:
			// we can only switch this on if step is a program:
			// PROGRAM or step type is
			// in
			//    CHAIN
			//    CUSTOM_EVENT_SCHEDULED
			//    CUSTOM_EVENT_QUEUE
			renderer = getBoolean(value, false);
			break;
			
			
		// Shown as a combo holding only the current value, so no credential list is queried while
		// painting. The editable flag is not applied to it.
		case COL_CREDENTIAL_OWNER:
			// dependancy - you must select an owner otherwise
			// there is not much point in querying the credentials
			
			renderer = new JComboBox<Object>(new Object[]{value==null?"NULL":value});
			break;

		case COL_CREDENTIAL_NAME:
			// dependancy should be on credential owner
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
			
			
		case COL_DESTINATION:
			// dependancy none
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
			
		// Columns past COL_RESTART_ON_FAILURE fall back to a plain text field.
		default:
			renderer = new JTextField(value==null?"NULL":value.toString());
			((JTextField)renderer).setEditable(editable);
			break;
			
		}

		return renderer;
		
	}

	/////////////////////////////////////////////////////////////////////////////////
	// controls that get painted on the table
	
	


	// TODO - refactor with other renderers
	protected static JComponent getListBox(Object value, boolean editable, String... data) {
		// Puts the value in upper case before selecting it, so "yes" matches "YES". A value that
		// is not in data leaves the first entry selected.
		JComboBox<String> comboBox = new JComboBox<String>(data);
		if (value != null) {
			comboBox.setSelectedItem(value.toString().toUpperCase());
		}

		
		comboBox.setEditable(editable);
		return comboBox;
	}

	/**
	 * Builds a TRUE/FALSE combo. Strings are matched without regard to case, and anything other
	 * than "true" maps to FALSE. A null value leaves TRUE selected, since it is the first item.
	 */
	protected static JComponent getBoolean(Object value, boolean editable) {
		JComboBox<Object> comboBox = new JComboBox<Object>(new Object[]{Boolean.TRUE, Boolean.FALSE});
		if (value != null) {
			if (value instanceof Boolean) {
				comboBox.setSelectedItem(value);
			} else {
				comboBox.setSelectedItem(Boolean.valueOf(value.toString().toUpperCase()));
			}
		}

		
		comboBox.setEditable(editable);
		return comboBox;
	}

	
	
}
