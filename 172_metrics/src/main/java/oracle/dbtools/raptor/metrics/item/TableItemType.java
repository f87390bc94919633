/*
 * Describes a job's table-shaped item type: it creates TableItemInstance objects, reports
 * DXTableChanges as its change class and does not require a column. setTableValues must run before
 * the getters are used; until then they return null. It checks each column name and indexes the
 * columns by name. It then turns a comma-separated key string into the ordered key names and key
 * columns, all exposed as unmodifiable lists.
 */
package oracle.dbtools.raptor.metrics.item;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.metrics.engine.DXException;
import oracle.dbtools.raptor.metrics.engine.ItemInstance;
import oracle.dbtools.raptor.metrics.engine.ItemType;
import oracle.dbtools.raptor.metrics.engine.JobType;
import oracle.dbtools.raptor.metrics.listener.DXTableChanges;

public class TableItemType extends ItemType {

	//
	// fields
	//

	private List<String>		keyNames;
	private List<TableValue>	keyValues;
	private List<TableValue>	tableValueList;
	private Map<String, TableValue>	tableValueMap;

	//
	// constructors
	//

	public TableItemType(JobType jobType) {
		super(jobType);
	}

	//
	// methods
	//

	public List<String>	getKeyNames() {
		return keyNames;
	}

	public List<TableValue>	getKeyValues() {
		return keyValues;
	}

	public List<TableValue>	getTableValues() {
		return tableValueList;
	}

	public TableValue getTableValue(String key) {
		return tableValueMap.get(key);
	}

	//
	// overriding methods
	//

	@Override
	protected ItemInstance	createItem(URI id) {
		return new TableItemInstance(this, id);
	}

	@Override
	protected Class<DXTableChanges>	getChangeClass() {
		return DXTableChanges.class;
	}

	@Override
	protected boolean	isColumnRequired() {
		return false;
	}

	/**
	 * Columns are indexed into the map before keys are resolved, because every key is looked up
	 * there. For example, "ID , NAME" becomes the key list ID, NAME, and each name must be a known
	 * column or a DXException is thrown.
	 */
	void setTableValues(List<TableValue> tableValueList, String keys) {
		this.tableValueList = new ArrayList<>();
		this.tableValueMap = new HashMap<>();
		for (TableValue val : tableValueList) {
			String name = val.getName();
			// A name must start with a letter, followed by letters, digits, '#' or '_'; "1COL" is
			// rejected.
			if (!name.matches("[A-Za-z][A-Za-z0-9#_]*"))
				throw new IllegalArgumentException("Invalid table column name '" + name + "': names must match '[A-Za-z][A-Za-z0-9]*'");

			this.tableValueList.add(val);
			this.tableValueMap.put(name, val);
		}
		this.tableValueList = Collections.unmodifiableList(tableValueList);

		// collects keys
		this.keyNames = new ArrayList<>();
		this.keyValues = new ArrayList<>();

		// The split strips spaces around commas. Only a null string gives a zero-length array
		// here, since "" splits into one empty entry, which the later isEmpty check catches.
		String[] keyArray = keys != null ? keys.split("\\s*,\\s*") : new String [0];
		if (keyArray.length == 0)
			throw new DXException("table item type '" + getPath() + "' must have at least one key");

		for (String key : keyArray) {
			// Empty entries, as from an empty keys string, are skipped; a table left with no key
			// names is rejected below.
			if (key != null && !key.isEmpty()) {
				TableValue keyValue = this.tableValueMap.get(key);
				if (keyValue == null)
					throw new DXException("table item type '" + getPath() + "' has non-existent key '" + key + "'");

				this.keyNames.add(keyValue.getName());
				this.keyValues.add(keyValue);
			}
		}
		if (this.keyNames.isEmpty())
			throw new DXException("table item type '" + getPath() + "' must have at least one key");
		this.keyNames = Collections.unmodifiableList(this.keyNames);
		this.keyValues = Collections.unmodifiableList(this.keyValues);
	}

}
