package oracle.dbtools.common.ddl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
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
	/** The database object types turned on or off one by one (a type not named here is taken). */
	private final Map<String, Boolean> _taken = new HashMap<String, Boolean>();
	/** The types a dialog offers (a type not named here is offered). */
	private final Map<String, Boolean> _shown = new HashMap<String, Boolean>();

	/** Turns every kind on or off. */
	public void setEnable(boolean enable) {
		_enable = enable;
		_table = enable;
		for (String type : TYPES) {
			_taken.put(type, enable);
		}
	}

	/** Offers every kind, or none. */
	public void setShow(boolean show) {
		for (String type : TYPES) {
			_shown.put(type, show);
		}
	}

	/** Whether a dialog offers the type. */
	public boolean isShowType(String type) {
		return !Boolean.FALSE.equals(_shown.get(type));
	}

	/** The folder of the navigator and of an export the objects of the type go in: TABLE, DIRECTORY, ... */
	public static String getFolderName(String type) {
		return type;
	}

	public void setView(boolean b) { _taken.put("VIEW", b); }
	public void setMatView(boolean b) { _taken.put("MATERIALIZED VIEW", b); }
	public void setMatViewLog(boolean b) { _taken.put("MATERIALIZED VIEW LOG", b); }
	public void setConstraint(boolean b) { _taken.put("CONSTRAINT", b); }
	public void setRefConstraint(boolean b) { _taken.put("REF CONSTRAINT", b); }
	public void setDbLink(boolean b) { _taken.put("DATABASE LINK", b); }
	public void setDirectory(boolean b) { _taken.put("DIRECTORY", b); }
	public void setFunction(boolean b) { _taken.put("FUNCTION", b); }
	public void setProcedure(boolean b) { _taken.put("PROCEDURE", b); }
	public void setIndex(boolean b) { _taken.put("INDEX", b); }
	public void setPackSpec(boolean b) { _taken.put("PACKAGE", b); }
	public void setPackBody(boolean b) { _taken.put("PACKAGE BODY", b); }
	public void setQueue(boolean b) { _taken.put("QUEUE", b); }
	public void setQueueTable(boolean b) { _taken.put("QUEUE TABLE", b); }
	public void setSequence(boolean b) { _taken.put("SEQUENCE", b); }
	public void setShowTable(boolean b) { _shown.put("TABLE", b); }
	public void setShowView(boolean b) { _shown.put("VIEW", b); }
	public void setShowMatView(boolean b) { _shown.put("MATERIALIZED VIEW", b); }
	public void setShowMatViewLog(boolean b) { _shown.put("MATERIALIZED VIEW LOG", b); }
	public void setShowConstraint(boolean b) { _shown.put("CONSTRAINT", b); }
	public void setShowRefConstraint(boolean b) { _shown.put("REF CONSTRAINT", b); }
	public void setShowDbLink(boolean b) { _shown.put("DATABASE LINK", b); }
	public void setShowDirectory(boolean b) { _shown.put("DIRECTORY", b); }
	public void setShowFunction(boolean b) { _shown.put("FUNCTION", b); }
	public void setShowProcedure(boolean b) { _shown.put("PROCEDURE", b); }
	public void setShowIndex(boolean b) { _shown.put("INDEX", b); }
	public void setShowPackSpec(boolean b) { _shown.put("PACKAGE", b); }
	public void setShowPackBody(boolean b) { _shown.put("PACKAGE BODY", b); }
	public void setShowQueue(boolean b) { _shown.put("QUEUE", b); }
	public void setShowQueueTable(boolean b) { _shown.put("QUEUE TABLE", b); }
	public void setShowSequence(boolean b) { _shown.put("SEQUENCE", b); }

	public boolean isEnable() {
		return _enable;
	}

	public void setTable(boolean table) {
		_table = table;
		_taken.put("TABLE", table);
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

	/** Whether objects of the type are taken: a database object type not turned off, or APEX when turned on. */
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
		return TYPES.contains(type) && !Boolean.FALSE.equals(_taken.get(type));
	}
}
