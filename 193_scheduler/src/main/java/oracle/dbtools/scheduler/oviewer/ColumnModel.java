package oracle.dbtools.scheduler.oviewer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.controls.grid.RaptorGridCell;
import oracle.dbtools.raptor.controls.grid.RaptorGridRowModel;

/**
 * The values of a grid row (one property a column) for a template: each cell's value under the
 * name of its column (a text's quotes doubled, as the templates' literals hold it), with the values changed in the grid
 * and whether each value is empty.
 */
public class ColumnModel extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> changes = new HashMap<String, Object>();
	private final Map<String, Boolean> isNull = new HashMap<String, Boolean>();

	public ColumnModel(RaptorGridRowModel row, String[] names) {
		List<RaptorGridCell> cells = row.getRow();
		for (int i = 0; i < names.length && i < cells.size(); i++) {
			add(this, names[i], cells.get(i), changes, isNull);
		}
	}

	static void add(Map<String, Object> model, String name, RaptorGridCell cell, Map<String, Object> changes,
			Map<String, Boolean> isNull) {
		Object value = cell == null ? null : cell.getCellData();
		boolean empty = value == null || value.toString().length() == 0;
		model.put(name, value instanceof String ? ((String) value).replace("'", "''") : value); // in the templates' string literals
		isNull.put(name, Boolean.valueOf(empty));
		if (cell != null && cell.isUpdated()) {
			changes.put(name, value);
		}
	}

	public Map<String, Object> getChanges() {
		return changes;
	}

	public Map<String, Boolean> getIsNull() {
		return isNull;
	}
}
