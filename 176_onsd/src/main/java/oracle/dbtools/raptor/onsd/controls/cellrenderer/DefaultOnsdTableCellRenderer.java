package oracle.dbtools.raptor.onsd.controls.cellrenderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.onsd.OnsdUtil;
import oracle.kv.table.FieldDef;
import oracle.kv.table.FieldValue;

/***
 * 
 * Default Cell Renderer for ONSD types
 *
 */
public class DefaultOnsdTableCellRenderer implements TableCellRenderer 
{
  /**
   * Resolved lazily on the first paint from the table's default renderer for the mapped Java
   * class, then reused for every later cell, even those of another table.
   */
  private TableCellRenderer delegateRenderer = null;
  private FieldDef.Type type;
  
  /***
   * Constructor 
   * 
   * @param type - ONSD data type of the field
   */
  public DefaultOnsdTableCellRenderer(FieldDef.Type type) {
    this.type = type;
  }
  
  /* (non-Javadoc)
   * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
   */
@Override
public Component getTableCellRendererComponent(JTable table, Object value,
	boolean selected, boolean focused, int row, int column) {
	  if (delegateRenderer == null) {
		// Uses the first table seen; a renderer shared by several tables keeps this delegate.
		delegateRenderer = table.getDefaultRenderer(getDelegateClass());
	  }

	  // Get the java value
	  value = getJavaValue(value);
	  
	  return delegateRenderer.getTableCellRendererComponent(table, value, selected, focused, row, column);
}

/***
 * Get the java value from a FieldValue object
 * 
 * @param object FieldValue object 
 * @return the java value
 */
protected Object getJavaValue(Object object) {
	// Non-FieldValue input, including null, is passed through unchanged.
	if (object instanceof FieldValue) {
		FieldValue fieldValue = (FieldValue) object;
		
		// A field holding null renders as an empty cell through the delegate's null handling.
		if (fieldValue.isNull()) {
			return null;
		}
		
		// Scalar types are unwrapped so the delegate sees plain Java values such as Boolean or
		// Long.
		switch (fieldValue.getType()) {
		case BOOLEAN:
			return fieldValue.asBoolean().get();
		case DOUBLE:
			return fieldValue.asDouble().get();
		case ENUM:
			return fieldValue.asEnum().get();
		case FLOAT:
			return fieldValue.asFloat().get();
		case INTEGER:
			return fieldValue.asInteger().get();
		case LONG:
			return fieldValue.asLong().get();
		case STRING:
			return fieldValue.asString().get();
		// Composite and binary values are handed over as the FieldValue itself, so the delegate
		// shows whatever its toString gives.
		case ARRAY:
		case BINARY:
		case FIXED_BINARY:
		case MAP:
		case RECORD:
		default: 
			return object;
		}
	}
	else {
		return object;
	}
}

/***
 * Get the delegate class
 * 
 * @return delegate class for the data type
 */
protected Class<?> getDelegateClass() {
	// The class chosen here decides which default renderer of the table is borrowed.
	return OnsdUtil.getInstance().getJavaFieldClass(type);
}
}
