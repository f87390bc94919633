/*
 * Describes one parameter type of a database call and reads that parameter's output value back.
 * getSqlType maps the declared name to a JDBC type code. extractValue turns the fetched value into
 * a GridData: a REF CURSOR becomes a header row plus up to 10000 data rows, and any other type
 * becomes one cell with an empty header. A CLOB cell is cut to 100 characters. The type name and
 * the declared name can differ: isCharType tests the type name, while the other two methods test
 * the declared name.
 */
package oracle.dbtools.raptor.runner;

import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import oracle.jdbc.OracleTypes;

class Type {

	Type(String typeName) {
		this(typeName, true);
	}

	/**
	 * The declared name is taken to be the same as the type name.
	 */
	Type(String typeName, boolean outputSupported) {
		this(typeName, typeName, outputSupported);
	}

	Type(String typeName, String declName, boolean outputSupported) {
		_typeName = typeName;
		_declName = declName;
		_outputSupported = outputSupported;
	}

	String getTypeName() {
		return _typeName;
	}

	void setTypeName(String typeName) {
		_typeName = typeName;
	}

	String getDeclaredName() {
		return _declName;
	}

	boolean isOutputSupported() {
		return _outputSupported;
	}

	/**
	 * A type counts as character only when output is supported and the type name, not the declared
	 * name, is one of the four entries in CHARACTER_TYPES.
	 */
	boolean isCharType() {
		return _outputSupported && CHARACTER_TYPES.contains(_typeName);
	}

	/**
	 * Exact names are checked first, then any name containing "CHAR" (VARCHAR2, NCHAR and so on)
	 * maps to VARCHAR. Any other name, such as "BOOLEAN", gives null.
	 */
	Integer getSqlType() {
		if ("REF CURSOR".equals(_declName)) {
			return OracleTypes.CURSOR;
		} else if ("NUMBER".equals(_declName)) {
			return Types.NUMERIC;
		} else if ("DATE".equals(_declName)) {
			return Types.DATE;
		} else if ("TIMESTAMP".equals(_declName)) {
			return Types.TIMESTAMP;
		} else if ("CLOB".equals(_declName)) {
			return Types.CLOB;
		} else if (_declName.contains("CHAR")) {
			return Types.VARCHAR;
		}

		return null;
	}

	GridData extractValue(CallableStatement stmt, int index) throws SQLException {

		GridData result = new GridData();

		if ("REF CURSOR".equals(_declName)) {

			// The cursor's result set is closed in the finally block even when reading its
			// metadata or rows fails.
			ResultSet rs = (ResultSet)stmt.getObject(index);
			try {
				ResultSetMetaData md = rs.getMetaData();

				result.header = new String[md.getColumnCount()];
				for (int i = 0; i < result.header.length; i++) {
					// JDBC column indexes start at 1, so header slot i holds column i + 1.
					result.header[i] = md.getColumnName(i + 1);
				}

				result.data = new ArrayList();
				// At most 10000 rows are copied; any rows after that are left unread when the
				// result set is closed.
				for (int i = 0; i < 10000; i++) {
					if (!rs.next())
						break;

					Object[] row = new Object[result.header.length];
					result.data.add(row);

					for (int col = 0; col < result.header.length; col++)
						row[col] = rs.getObject(col + 1);
				}
			} finally {
				rs.close();
			}

		} else {

			// A scalar result is shown as one column with an empty header and one row.
			result.header = new String[1];
			result.header[0] = "";

			result.data = new ArrayList();
			Object[] row = new Object[1];
			result.data.add(row);

			if ("CLOB".equals(_declName)) {

				Clob clob = stmt.getClob(index);
				if (clob != null) {
					// For example, a 250-character CLOB gives its first 100 characters plus "...",
					// and a 100-character CLOB is shown whole with no suffix. A null CLOB leaves
					// the cell null.
					long fullLength = clob.length();
					long length = fullLength;
					if (100 < length)
						length = 100;
					String str = clob.getSubString(1, (int)length);
					if (length < fullLength)
						str += "...";
					row[0] = str;
				}

			} else {
				row[0] = stmt.getObject(index);
			}
		}

		return result;
	}

	private String _typeName;
	private String _declName;
	private boolean _outputSupported;

	private static final Set CHARACTER_TYPES = new HashSet(Arrays.asList(new String[] {"CHAR", "NCHAR", "VARCHAR2", "NVARCHAR2"}));
}
