package oracle.dbtools.common.ddl;

/**
 * The DDL options of an export (storage, schema, terminators, ...); an unload of data alone turns
 * them all off.
 */
public class DDLFormat {
	private boolean _allOptionsEnabled = true;

	public void setAllOptionsEnabled(boolean enabled) {
		_allOptionsEnabled = enabled;
	}

}
