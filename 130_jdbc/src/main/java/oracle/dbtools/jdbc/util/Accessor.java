package oracle.dbtools.jdbc.util;

import java.sql.JDBCType;
import java.sql.Types;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.jdbc.OracleTypes;

/**
 * The SQL type code of a column from the type name the REST-enabled SQL service gives in a result
 * set's metadata ({@code columnTypeName}). Exact numbers (NUMBER and the standard INTEGER, DECIMAL,
 * ...) are read as NUMERIC and floating ones (FLOAT, DOUBLE) as NUMERIC too, as the database keeps
 * them; other standard names give their JDBC code, names not known {@link Types#OTHER}.
 */
public final class Accessor {
	private Accessor() {
	}

	public static int getConstant(final String typeName) {
		if (typeName == null) {
			return Types.OTHER;
		}
		final String name = typeName.trim().toUpperCase(Locale.ROOT);
		final Integer known = NAMES.get(name);
		if (known != null) {
			return known;
		}
		if (name.startsWith("TIMESTAMP") && name.endsWith("LOCAL TIME ZONE")) {
			return OracleTypes.TIMESTAMPLTZ;
		}
		if (name.startsWith("TIMESTAMP") && name.endsWith("TIME ZONE")) {
			return OracleTypes.TIMESTAMPTZ;
		}
		if (name.startsWith("TIMESTAMP")) {
			return Types.TIMESTAMP;
		}
		if (name.startsWith("INTERVAL YEAR")) {
			return OracleTypes.INTERVALYM;
		}
		if (name.startsWith("INTERVAL DAY")) {
			return OracleTypes.INTERVALDS;
		}
		try {
			return JDBCType.valueOf(name.replace(' ', '_')).getVendorTypeNumber();
		} catch (final IllegalArgumentException unknown) {
			return Types.OTHER;
		}
	}

	private static final Map<String, Integer> NAMES = new HashMap<>();
	static {
		for (final String number : new String[] { "NUMBER", "NUMERIC", "DECIMAL", "DEC", "INTEGER", "INT", "SMALLINT", "BIGINT",
				"FLOAT", "REAL", "DOUBLE", "DOUBLE PRECISION" }) {
			NAMES.put(number, Types.NUMERIC);
		}
		NAMES.put("VARCHAR2", Types.VARCHAR);
		NAMES.put("VARCHAR", Types.VARCHAR);
		NAMES.put("NVARCHAR2", Types.NVARCHAR);
		NAMES.put("CHAR", Types.CHAR);
		NAMES.put("NCHAR", Types.NCHAR);
		NAMES.put("LONG", Types.LONGVARCHAR);
		NAMES.put("LONG VARCHAR", Types.LONGVARCHAR);
		NAMES.put("RAW", Types.VARBINARY);
		NAMES.put("LONG RAW", Types.LONGVARBINARY);
		NAMES.put("ROWID", Types.ROWID);
		NAMES.put("UROWID", Types.ROWID);
		NAMES.put("BINARY_FLOAT", OracleTypes.BINARY_FLOAT);
		NAMES.put("BINARY_DOUBLE", OracleTypes.BINARY_DOUBLE);
		NAMES.put("BFILE", OracleTypes.BFILE);
		NAMES.put("XMLTYPE", Types.SQLXML);
		NAMES.put("JSON", OracleTypes.JSON);
	}
}
