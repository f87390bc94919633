package oracle.dbtools.scheduler.oviewer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;

/**
 * The values of a property grid (one property a row) for a template: each row's value under its
 * property name, the name taken from the given names by row, else from the row's name column;
 * with the values changed in the grid and whether each value is empty.
 */
public class RowModel extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> changes = new HashMap<String, Object>();
	private final Map<String, Boolean> isNull = new HashMap<String, Boolean>();

	public RowModel(List<RaptorGridRowModel> rows, Integer nameColumn, Integer valueColumn, String[] names) {
		for (int i = 0; i < rows.size(); i++) {
			List<RaptorGridCell> row = rows.get(i).getRow();
			String name;
			if (names != null) {
				if (i >= names.length) {
					break;
				}
				name = names[i];
			} else {
				Object key = row.get(nameColumn).getCellData();
				if (key == null) {
					continue;
				}
				name = key.toString();
			}
			ColumnModel.add(this, name, row.get(valueColumn), changes, isNull);
		}
	}

	public Map<String, Object> getChanges() {
		return changes;
	}

	public Map<String, Boolean> getIsNull() {
		return isNull;
	}
}
