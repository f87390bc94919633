package oracle.dbtools.common.ddl;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The kinds of object an export takes; an unload takes tables only. APEX applications and pages
 * are taken only when turned on (and offered by a dialog only when shown).
 */
public class DDLTypes {
	/** The database object types an export writes the DDL of. */
	private static final Set<String> TYPES = new HashSet<String>(Arrays.asList("TABLE", "VIEW", "INDEX",
			"SEQUENCE", "SYNONYM", "PUBLIC SYNONYM", "TRIGGER", "PROCEDURE", "FUNCTION", "PACKAGE",
			"PACKAGE BODY", "TYPE", "TYPE BODY", "MATERIALIZED VIEW", "MATERIALIZED VIEW LOG", "DATABASE LINK",
			"DIRECTORY", "QUEUE", "QUEUE TABLE", "JAVA SOURCE", "CONSTRAINT", "REF CONSTRAINT"));

	private boolean _enable = true;
	private boolean _table = true;
	private boolean _apex;
	private boolean _apexPage;
	private boolean _showApex;
	private boolean _showApexPage;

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

	public void setApex(boolean apex) {
		_apex = apex;
	}

	public void setApexPage(boolean apexPage) {
		_apexPage = apexPage;
	}

	public void setShowApex(boolean show) {
		_showApex = show;
	}

	public void setShowApexPage(boolean show) {
		_showApexPage = show;
	}

	public boolean isShowApex() {
		return _showApex;
	}

	public boolean isShowApexPage() {
		return _showApexPage;
	}

	/** Whether objects of the type are taken: a database object type, or APEX when turned on. */
	public boolean isSupportedType(String type) {
		if (type == null) {
			return false;
		}
		if (type.equals("APEX")) {
			return _apex;
		}
		if (type.equals("APEX PAGE")) {
			return _apexPage;
		}
		return TYPES.contains(type);
	}
}
