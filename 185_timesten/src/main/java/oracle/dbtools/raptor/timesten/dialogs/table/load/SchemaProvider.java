/*
 * Two-method interface: get schemas given a list and panel, and close a connection.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.util.List;

import javax.swing.JPanel;

public interface SchemaProvider {
	public void getSchemas(List<Object> schemas, JPanel panel);
	public void closeConnection();
}
