/*
 * Renders a cell as a centered checkbox that is ticked when the value is a CHAR whose text is
 * "TRUE" in any case, and unticked otherwise. Each call also makes sure one enable/disable context
 * menu listener bound to this table is registered with EditableResultSetTable. The table passed in
 * must therefore be an EditableResultSetTable.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.controls.grid.EditableResultSetTable;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.javatools.util.Pair;
import oracle.sql.CHAR;

public class ModelConvertCheckBoxRenderer implements TableCellRenderer {
	/**
	 * Holds the checkbox from the latest call; each call replaces it with a new one.
	 */
	JCheckBox m_cb = null;
	@Override
	public Component getTableCellRendererComponent(final JTable table, Object obj, boolean selected, boolean focused, int row, int column) {
		m_cb = new JCheckBox();

		if (obj instanceof CHAR) {
			String itemTxt = "";
			try {
				itemTxt = ((CHAR)obj).getString();
				if (itemTxt.equalsIgnoreCase("TRUE")) {
					m_cb.setSelected(Boolean.TRUE); 
				}
				else {
					m_cb.setSelected(Boolean.FALSE); 					
				}
			}
			catch (Exception e) { 

			}
		}

		m_cb.setEnabled(true);
	    final EditableResultSetTable editableTable = (EditableResultSetTable)table;
	    ContextMenu menu = editableTable.getContextMenu();
	    //
	    // Keep a single enable/disable context menu listener: reuse the one
	    // registered for this table, or replace one registered for another table.
	    //
	    List<Pair> list = (List) menu.getContextMenuListeners();
	    boolean menuExists = false;
	    // Only the first ModelConvertObjectEnableDisable listener is examined. It is kept if it is
	    // bound to this table; otherwise it is removed and a new one for this table is added
	    // below.
	    for (Pair item : list)
	    {
	    	ContextMenuListener listener = (ContextMenuListener) item.getSecond();
	    	if(!(listener instanceof ModelConvertObjectEnableDisable)) {
	        	continue;
	        }
	    	
	    	if (table == ((ModelConvertObjectEnableDisable)listener).getTable()) {
	    		menuExists = true;
	    	}
	    	else {
	    		((ModelConvertObjectEnableDisable)listener).getTable();
	    		EditableResultSetTable.removeGridContextMenu((ModelConvertObjectEnableDisable)listener);
	    		menuExists = false;
	    	}
	    	break;
	    }
	    if (!menuExists)
	    {
	    	EditableResultSetTable.addGridContextMenu(new ModelConvertObjectEnableDisable(editableTable));
	    }				
		
		m_cb.addActionListener( new ActionListener() {
			   public void actionPerformed(ActionEvent evt) {
			       try {
				       if (m_cb.isSelected()) {
				    	   m_cb.setSelected(Boolean.TRUE); 
				       }
				       else {
				    	   m_cb.setSelected(Boolean.FALSE);
				       }
			       }
			       catch (Exception e) {
			           return;
			       }
			   }
		});				
		m_cb.setHorizontalAlignment(SwingConstants.CENTER);
		// The background follows the table's, whatever the selected and focused flags are.
		m_cb.setBackground(table.getBackground());

		return m_cb;
	}
}
