package oracle.dbtools.migration.workbench.core.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;

import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.sql.CHAR;

/**
 * Context menu check item that sets the Enabled cell (column 0) of every selected row to "TRUE" or
 * "FALSE".
 */
public class ModelConvertObjectEnableDisable extends GridContextMenuItem {
	public ModelConvertObjectEnableDisable(EditableResultSetTable table){
		super();
		m_table = table;
		m_cbitem.addActionListener(new ActionListener() {
			@Override
		 public void actionPerformed(ActionEvent e) {
				int[] rows = m_table.getSelectedRows();
				int row;
				int column;

				for (int r=0; r < rows.length; r++) {
					row = rows[r];
					column = 0; // Enabled is in column 0 only
					try {
						// Only cells that already hold a CHAR are overwritten, so empty or
						// differently typed cells keep their value.
						if (m_table.isCellSelected(row, 0) &&
							m_table.getValueAt(row, column) instanceof CHAR) {							
							CHAR c = null;
							if (m_cbitem.isSelected()) {
								c = new CHAR("TRUE", CHAR.DEFAULT_CHARSET);
							}
							else {
								c = new CHAR("FALSE", CHAR.DEFAULT_CHARSET);
							}
							m_table.setValueAt(c, row, column);
						}
					}
					catch (Exception ex) {
          // rows that can't be updated are skipped silently
					}
				}			
			}
		});			
	}
	
	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		return false;
	}

	@Override
	public boolean update(IdeAction action, Context context) {
		return false;
	}

	/**
	 * The check state is recomputed from the current selection each time the menu is shown.
	 */
	protected void createAndShowMenu(ContextMenu menu) {		
		menu.add(m_cbitem); 
		setCBItemState(); 
	}

 protected boolean canShow(ContextMenu menu) {
 	Context context = menu.getContext();
 	
 	// The item is offered only when the context has a view.
 	if (context.getView() != null) {
 		return true;
 	} else {
 		return false;
 	}
 }

 
 protected EditableResultSetTable getTable() {
 	return m_table;
 }

 /*
  * Check to see if we have a common initial event state
  * we also need to check to see if they are groups of selected
  * elements and set the CB to unchecked if they are
  */
 private void setCBItemState() {
 	// The box is checked only when every readable selected row holds the same text and that text
 	// parses as true; a mix unchecks it, and no readable rows also leaves it unchecked.
 	CHAR prevChar = null;
 	boolean breakOut = false;

 	if (m_table != null) {
 		int rows[] = m_table.getSelectedRows();
 		int row;
 		int column;
 		for (int r=0; r < rows.length; r++) {
 			row = rows[r];
 			column = 0; // Enabled is in column 0 only
 			try {
 				CHAR c = (CHAR)m_table.getValueAt(row, column);
 				if (prevChar == null) {
 					prevChar = c;
 				}
 				else {
 					if (prevChar.toString().equals(c.toString())) {
 					}
 					else { // not the same uncheck
 						m_cbitem.setSelected(false);
 						breakOut = true;
 						break;
 					}
 				}
 			}
 			catch (Exception ex) {
        // rows whose value can't be read are skipped silently
 			}
 		}			
 		if (!breakOut) {
 			if (prevChar != null) {
 	 			
 	 		// Boolean.parseBoolean ignores case, so "TRUE" checks the box and anything other than
 	 		// "true" in any case unchecks it.
 	 		m_cbitem.setSelected(Boolean.parseBoolean(prevChar.toString()));	
 			}
 			else {
 				m_cbitem.setSelected(false);
 			}
 		}
 	}
 }
 
 JCheckBoxMenuItem m_cbitem = new JCheckBoxMenuItem(Messages.getString("ObjectEnableDisable")); //$NON-NLS-1$
 EditableResultSetTable m_table = null;
}
