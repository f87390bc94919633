package oracle.dbtools.raptor.timesten.dialogs.cache;

/**
 * A column of a table's foreign key and the column of the parent table's key it references.
 */
public class CGCFKCol {
	private final String _column;
	private final String _parentColumn;

	public CGCFKCol(String column, String parentColumn) {
		_column = column;
		_parentColumn = parentColumn;
	}

	public String getColumn() {
		return _column;
	}

	public String getParentColumn() {
		return _parentColumn;
	}
}
