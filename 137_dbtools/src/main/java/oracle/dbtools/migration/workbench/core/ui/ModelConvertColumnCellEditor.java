/*
 * Edits cells of a column-mapping table according to the column index. Column 4 gets a
 * non-editable combo of Oracle datatypes, columns 6 and 8 get integer spinners that cannot go
 * below 0, and any other column gets a text field. getValue reads back whichever component the
 * last getComponent call created, returning a String, the selected datatype or the spinner's
 * number.
 */
package oracle.dbtools.migration.workbench.core.ui;

import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.TableColumn;

import oracle.dbtools.raptor.controls.celleditor.ICellEditor;
import oracle.sql.CHAR;
import oracle.sql.NUMBER;

public class ModelConvertColumnCellEditor implements ICellEditor
{
	private JComponent m_comp = null;
	/**
	 * Column indexes of the target fields. Only the datatype, precision and scale indexes pick a
	 * special editor.
	 */
	private static final int TARGET_COLUMN_NAME = 2;
	private static final int TARGET_COLUMN_DATATYPE = 4;
	private static final int TARGET_COLUMN_PRECISION = 6;
	private static final int TARGET_COLUMN_SCALE = 8;
	private static final int TARGET_COLUMN_DEFAULT_VALUE = 10;
	private static final int TARGET_COLUMN_NULLABLE = 12;
	private static final int TARGET_ID = 13;
	
	/**
	 * Stored datatypes not in this list are added to the non-editable combo box when it is created,
	 * so the stored datatype stays selected and getValue returns it.
	 */
	private static String[] m_datatypes = {"VARCHAR2","NUMBER","INTEGER","DATE","TIMESTAMP","TIMESTAMP WITH TIME ZONE","TIMESTAMP WITH LOCAL TIME ZONE","CLOB","BLOB","CHAR",
		                               	   "NCHAR","NVARCHAR2","NCLOB","INTERVAL DAY TO SECOND","INTERVAL YEAR TO MONTH","LONG","LONG RAW","NUMERIC",
		                               	   "RAW","REAL","ROWID","BFILE","FLOAT",
		                               	   "BINARY_DOUBLE","DECIMAL"};
	
	public Component getComponent(JTable table, Object obj, int rowIndex, int columnIndex)
	{
		if(columnIndex==TARGET_COLUMN_DATATYPE)
		{	
			m_comp = new JComboBox(m_datatypes);

			TableColumn column = table.getColumnModel().getColumn(columnIndex);
			
			if (obj instanceof CHAR) {
				String itemTxt = "";
				try {
					// On a non-editable combo, setSelectedItem ignores a value that is not in the
					// list, so the comparison detects such values. For example, a stored "VARCHAR"
					// is appended and selected, while "NUMBER" is simply selected.
					itemTxt = ((CHAR)obj).getString();
					((JComboBox)m_comp).setSelectedItem(itemTxt);
					if (!itemTxt.equals(((JComboBox)m_comp).getSelectedItem())) {
						((JComboBox)m_comp).addItem(itemTxt);
						((JComboBox)m_comp).setSelectedItem(itemTxt);
					}
				}
				catch (Exception e) {
					e.getMessage();
				} 				
			}
		} else if(columnIndex==TARGET_COLUMN_PRECISION || columnIndex==TARGET_COLUMN_SCALE)
		{
			m_comp = new JSpinner();
			((JSpinner)m_comp).setModel(new SpinnerNumberModel(0,0,Integer.MAX_VALUE,1));
			TableColumn column = table.getColumnModel().getColumn(columnIndex);
			String itemTxt = "";
			if (obj instanceof NUMBER) {
				try {
					((JSpinner)m_comp).getModel().setValue(((NUMBER)obj).intValue());
				}
				catch (Exception e) {
					e.getMessage();
				} 
			}
			else if (obj instanceof Integer ) {
				try {
					((JSpinner)m_comp).getModel().setValue(((Integer)obj).intValue());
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

	public Object getValue()
	{
		Object value = null;
		if(m_comp != null)
		{
			if( m_comp instanceof JTextField)
			{
				value = ((JTextField)m_comp).getText();
			} else if( m_comp instanceof JComboBox)
		      {
		        value = ((JComboBox)m_comp).getSelectedItem();
		      }
			else if( m_comp instanceof JSpinner)
			{
				try {
					((JSpinner)m_comp).commitEdit();
				}
				catch(Throwable e)
				{
					
				}
				value = ((JSpinner)m_comp).getValue();
			}
		}
		return value;
	}
}
