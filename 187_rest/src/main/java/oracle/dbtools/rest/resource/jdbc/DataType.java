package oracle.dbtools.rest.resource.jdbc;

import java.io.Reader;
import java.sql.ResultSet;
import java.sql.RowId;
import java.util.Date;

/**
 * The kinds of column value a resource writes as JSON (see {@link ResultSets}, which gives values
 * of these kinds).
 */
public enum DataType {
	NULL, TEXT, NUMBER, BOOLEAN, TIMESTAMP, READER, RESULT_SET, ROWID, UNSUPPORTED;

	/**
	 * @return the kind of value
	 */
	public static DataType datatype(final Object value) {
		if (value == null) {
			return NULL;
		} else if (value instanceof CharSequence) {
			return TEXT;
		} else if (value instanceof Number) {
			return NUMBER;
		} else if (value instanceof Boolean) {
			return BOOLEAN;
		} else if (value instanceof Date) {
			return TIMESTAMP;
		} else if (value instanceof Reader) {
			return READER;
		} else if (value instanceof ResultSet) {
			return RESULT_SET;
		} else if (value instanceof RowId) {
			return ROWID;
		}
		return UNSUPPORTED;
	}
}
