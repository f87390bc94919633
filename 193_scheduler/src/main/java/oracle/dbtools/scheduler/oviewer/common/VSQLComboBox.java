package oracle.dbtools.scheduler.oviewer.common;

import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;

import oracle.dbtools.raptor.models.SQLComboxModel;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.ide.Ide;

/**
 * Combo box that loads its choices from SQL only when the active view is an XMLBasedEditor.
 * Otherwise it shows just the given value, without touching the database.
 */
public class VSQLComboBox extends VComboBox {

	private static final long serialVersionUID = 1L;

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public VSQLComboBox(String sql, List<?> connectionParams, Object value) {
		super();

		// The connection comes from the last active view, so the same code may or may not query
		// depending on focus.
		Object view = Ide.getMainWindow().getLastActiveView();
		// check if we are doing actual stuff
		if (view instanceof XMLBasedEditor) {
			XMLBasedEditor editor = (XMLBasedEditor)view;
			// create the model from the data
			ComboBoxModel m = new SQLComboxModel(editor.getConnection()
														, sql
														, (List)connectionParams
														, value==null?"NULL":value.toString());
			setModel(m);
		} else {
			// just add the data to the cell renderer
			// no direct call to database
			
			ComboBoxModel m = new DefaultComboBoxModel<Object>(new Object[] { value });
			
			setModel(m);
			
		}
		
		// make sure that the value of selected item in combox is same as value
		this.setSelectedItem(value);
		
	}
	

}
