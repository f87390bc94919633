package oracle.dbtools.common.ddl;

/** The kinds of object an export takes; an unload takes tables only. */
public class DDLTypes {
	private boolean _enable = true;
	private boolean _table = true;

	/** Turns every kind on or off. */
	public void setEnable(boolean enable) {
		_enable = enable;
		_table = enable;
	}

	public boolean isEnable() {
		return _enable;
	}

	public void setTable(boolean table) {
		_table = table;
	}

	public boolean getTable() {
		return _table;
	}
}
