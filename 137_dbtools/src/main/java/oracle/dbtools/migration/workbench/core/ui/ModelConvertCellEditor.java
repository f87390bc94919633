/*
 * Edits table cells in two ways. Column 0 reuses the column's renderer component as a checkbox
 * driven by "TRUE"/"FALSE" CHAR values, and every other column gets a text field. getValue reads
 * back whichever component the last getComponent call produced.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.sql.CHAR;

public class ModelConvertCellEditor implements ICellEditor
{
	private JComponent m_comp = null;
	
	
	public Component getComponent(JTable table, Object obj, int rowIndex, int columnIndex)
	{

		if (columnIndex == 0) {
			// The renderer component is expected to be a JCheckBox. Its state is set only for CHAR
			// values, where text equal to "TRUE" in any case ticks it.
			m_comp = (JComponent)table.getColumnModel().getColumn(columnIndex).getCellRenderer().
			getTableCellRendererComponent(table, obj, true,true, rowIndex, columnIndex);
			if (obj instanceof CHAR) {
				String itemTxt = "";
				try {
					itemTxt = ((CHAR)obj).getString();
					((JCheckBox)m_comp).setSelected(itemTxt.equalsIgnoreCase("TRUE") ?  Boolean.TRUE : Boolean.FALSE);
				}
				catch (Exception e) {
					e.getMessage();
				} 				
			}
		}
		else {		
			m_comp = obj != null ? new JTextField(obj.toString()) : new JTextField("");
		}
		return m_comp;
	}

	/**
	 * Returns null before any getComponent call. A checkbox state becomes CHAR "TRUE" or "FALSE",
	 * and if building the CHAR fails the Boolean is returned instead.
	 */
	public Object getValue()
	{
		Object value = null;
		if(m_comp != null)
		{
			if( m_comp instanceof JTextField)
			{
				value = ((JTextField)m_comp).getText();
			} else if( m_comp instanceof JCheckBox)
			{
				value = ((JCheckBox)m_comp).isSelected();
				try {
					if ((Boolean)value) {
						value = new CHAR("TRUE",CHAR.DEFAULT_CHARSET);
					}
					else {
						value = new CHAR("FALSE",CHAR.DEFAULT_CHARSET);						
					}
				}
				catch (Exception e) {
					
				}
			}
		}
		return value;
	}
}
