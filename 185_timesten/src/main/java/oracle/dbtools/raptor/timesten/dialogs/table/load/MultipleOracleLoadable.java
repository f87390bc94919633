/*
 * Contract for loaders that copy several Oracle tables into TimesTen.
 */
package oracle.dbtools.raptor.timesten.dialogs.table.load;

import java.util.List;

public interface MultipleOracleLoadable {

	void loadData(List<LoadTableRow> selectedTables, LoaderPanel loadPanel) throws Exception;

}
