package oracle.dbtools.raptor.metrics.listener;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.metrics.item.TableItemType;

/**
 * Table rows added, changed and removed in one update, each row identified by its key cells.
 */
public class DXTableChanges {

	//
	// definitions
	//

	public static class Key implements Comparable<Key> {

		//
		// final fields
		//

		private final TableItemType itemType;
		private final Map<String, Object> cellMap;

		//
		// constructors
		//

		public Key(TableItemType itemType, Map<String, Object> cellMap) {
			this.itemType = itemType;
			this.cellMap = cellMap;
		}

		//
		// methods
		//

		public List<String> getKeyCellNames() {
			return itemType.getKeyNames();
		}

		/**
		 * Returns null both for a missing cell and for a cell of the wrong type; the mismatch is
		 * only logged.
		 */
		public <T> T getCellValue(String key, Class<T> type) {
			Object val = cellMap.get(key);
			if (val == null)
				return null;
			if (type.isAssignableFrom(val.getClass()))
				return (T)val;

			Logger.getLogger(DXTableChanges.class.getName()).log(Level.WARNING, "Type mismatch for cell ''{0}'': required ''{1}'', found ''{2}''", new Object [] { key, type.getName(), val.getClass().getName() });
			return null;
		}

		//
		// overriding methods
		//

		public boolean equals(Object o) {
			if (!(o instanceof Key))
				return false;
			Key ref = (Key)o;
			return ref.cellMap.equals(this.cellMap);
		}

		public int hashCode() {
			// Hash uses the same cell map as equals, keeping both consistent.
			int hash = 7 * 11 + Objects.hashCode(cellMap);
			return hash;
		}

		//
		// interface Comparable
		//

		public int compareTo(Key o) {
			for (String key : itemType.getKeyNames()) {
				Comparable val1 = getCellValue(key, Comparable.class);
				Comparable val2 = o.getCellValue(key, Comparable.class);
				if (val1 == null) {
					if (val2 != null)
						return -1;
				} else if (val2 == null)
					return +1;
				else {
					// Raw compareTo throws ClassCastException when the two cells hold unrelated
					// types.
					int res = val1.compareTo(val2);
					if (res != 0)
						return res;
				}
			}
			return 0;
		}
	}

	/**
	 * A table row with its key and all its cells by column name.
	 */
	public static class Row {

		//
		// final fields
		//

		private final Key rowKey;
		private final Map<String, Object> cellMap;

		//
		// constructors
		//

		public Row(Key rowKey, Map<String, Object> cellMap) {
			this.rowKey = rowKey;
			this.cellMap = cellMap;
		}

		//
		// methods
		//

		public Key getRowKey() {
			return rowKey;
		}

		public Set<String> getCellNames() {
			return cellMap.keySet();
		}

		/**
		 * Like Key.getCellValue, a missing cell and a type mismatch both yield null.
		 */
		public <T> T getCellValue(String cellName, Class<T> type) {
			Object val = cellMap.get(cellName);
			if (val != null) {
				if (type.isAssignableFrom(val.getClass()))
					return (T)val;

				Logger.getLogger(DXTableChanges.class.getName()).log(Level.WARNING, "Type mismatch for cell ''{0}'': required ''{1}'', found ''{2}''", new Object [] { cellName, type.getName(), val.getClass().getName() });
			}
			return null;
		}
	}

	//
	// final fields
	//

	private final List<Row>	addedRows;
	private final List<Row>	changedRows;
	private final List<Key>	removedRowKeys;

	//
	// constructors
	//

	public DXTableChanges(List<Row> addedRows, List<Row> changedRows, List<Key> removedRowKeys) {
		this.addedRows = addedRows;
		this.changedRows = changedRows;
		this.removedRowKeys = removedRowKeys;
	}

	//
	// methods
	//

	/**
	* Provides the added rows of the table.
	* @return The added rows of the table.
	* @see Row
	*/
	public List<Row>	getAddedRows() {
		return addedRows;
	}

	/**
	* Provides the changed rows of the table.
	* @return The changed rows of the table.
	* @see Row
	* @see #getAddedRows()
	* @see #getRemovedRowKeys()
	*/
	public List<Row>	getChangedRows() {
		return changedRows;
	}

	/**
	* Provides the keys of the removed table rows.
	* @return The keys of the removed table rows.
	* @see Key
	* @see #getAddedRows()
	* @see #getChangedRows()
	*/
	public List<Key>	getRemovedRowKeys() {
		return removedRowKeys;
	}
}
