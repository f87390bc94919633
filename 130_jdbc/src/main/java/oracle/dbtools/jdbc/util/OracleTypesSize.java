package oracle.dbtools.jdbc.util;

import java.sql.Types;

import oracle.jdbc.OracleTypes;

/**
 * The display size of a column of a type whose size the metadata does not give (the number and
 * character types take theirs from the precision): the length of the longest value of the type as
 * the driver prints it.
 */
public final class OracleTypesSize {
	private OracleTypesSize() {
	}

	public static int getMaxSize(final int type) {
		switch (type) {
		case Types.BOOLEAN:
		case Types.BIT:
			return 5;
		case Types.TIME:
			return 8;
		case Types.DATE:
		case Types.TIMESTAMP:
			// yyyy-mm-dd hh:mm:ss.fffffffff
			return 29;
		case OracleTypes.TIMESTAMPTZ:
		case OracleTypes.TIMESTAMPLTZ:
			return 35;
		case OracleTypes.BINARY_FLOAT:
			return 15;
		case OracleTypes.BINARY_DOUBLE:
			return 24;
		case Types.ROWID:
			return 18;
		case OracleTypes.INTERVALYM:
		case OracleTypes.INTERVALDS:
			return 30;
		default:
			return 4000;
		}
	}
}
