package oracle.dbtools.raptor.timesten.ttdbobjects;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.db.AbstractDBObject;
import oracle.javatools.db.Column;

/**
 * The distribution of a table of a grid database, held in the table's TIMESTENELEMENT property:
 * by hash of some columns, duplicated on every element, by reference to a foreign key, or none;
 * with what the table editor needs to tell a change of distribution from the original one.
 */
public class TimestenElement extends AbstractDBObject {
	public static final String TYPE = "TIMESTENELEMENT";

	/** How the rows of a table are spread over the elements of the grid. */
	public enum TTPartitionType {
		NONE, HASH, DUPLICATE, REFERENCE
	}

	/** What editing the table does to its distribution. */
	public enum TableAction {
		EDITION_SAME_DIST
	}

	private TTPartitionType timestenPartitionType;
	private String foreignKey = "";
	private List<Column> columnHash = new ArrayList<Column>();
	private TableAction tableAction;
	private String table;
	private boolean enableDistEdition = true;
	private TTPartitionType originalPartitionType;
	private List<Column> originalColumnHash = new ArrayList<Column>();
	private String originalFK;

	public TimestenElement() {
		super(TYPE);
	}

	public String getType() {
		return TYPE;
	}

	public TTPartitionType getTimestenPartitionType() {
		return timestenPartitionType;
	}

	public void setTimestenPartitionType(TTPartitionType type) {
		timestenPartitionType = type;
	}

	/** The name of the foreign key a REFERENCE distribution follows ("" when none). */
	public String getForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(String foreignKey) {
		this.foreignKey = foreignKey;
	}

	/** The columns of a HASH distribution, in order. */
	public List<Column> getColumnHash() {
		return columnHash;
	}

	public Column[] getColumns() {
		return columnHash.toArray(new Column[0]);
	}

	public int getHashColumnCount() {
		return columnHash.size();
	}

	public TableAction getTableAction() {
		return tableAction;
	}

	public void setTableAction(TableAction tableAction) {
		this.tableAction = tableAction;
	}

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	/** Whether the distribution may be changed (only while the table has no rows). */
	public boolean enableDistEdition() {
		return enableDistEdition;
	}

	public void setEnableDistEdition(boolean enable) {
		enableDistEdition = enable;
	}

	public TTPartitionType getOriginalPartitionType() {
		return originalPartitionType;
	}

	public void setOriginalPartitionType(TTPartitionType type) {
		originalPartitionType = type;
	}

	public List<Column> getOriginalColumnHash() {
		return originalColumnHash;
	}

	public void setOriginalColumnHash(List<Column> columns) {
		originalColumnHash = new ArrayList<Column>(columns);
	}

	public String getOriginalFK() {
		return originalFK;
	}

	public void setOriginalFK(String fk) {
		originalFK = fk;
	}
}
