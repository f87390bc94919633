/*
 * Declares how schemas are gathered into a caller's list, given a loading panel, and a
 * closeConnection step.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.lfo;

import java.util.List;

import javax.swing.JPanel;

public interface SchemaProvider {
	public void getSchemas(List<Object> schemaList, JPanel loadingPanel);
	public void closeConnection();
}
