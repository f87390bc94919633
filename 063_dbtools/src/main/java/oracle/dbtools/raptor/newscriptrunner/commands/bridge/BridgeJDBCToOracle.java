package oracle.dbtools.raptor.newscriptrunner.commands.bridge;

import java.sql.Types;

/*
 * Bridge from JDBC data types to Oracle data types
 */
public class BridgeJDBCToOracle {

	/**
	 * Map JDBC type to Oracle type
	 * 
	 * @param isOracle
	 *            true if the source is an Oracle database
	 * @param precision
	 * @param scale
	 * @param jdbcType
	 * @param is12c
	 *            true if 12c database
	 * @return mapped Oracle type
	 */

	public static String map(boolean isOracle, int precision, int scale,
			int jdbcType, boolean is12c) {
		
		// note precision presumed to be in part like length when it is like a
		// char string
		String retVal = "OTHER";
		// Any JDBC type not listed below falls to the default branch, so the "OTHER" initial value
		// is never returned.
		switch (jdbcType) {
		case Types.TINYINT:
			retVal = "NUMBER(10)";
			break;

		case Types.SMALLINT:
			retVal = "NUMBER(10)";
			break;

		case Types.INTEGER:
			retVal = "NUMBER(10)";
			break;

		case Types.BIGINT:
			retVal = "NUMBER(38)";
			break;

		case Types.FLOAT:
			retVal = "NUMBER";
			break;

		case Types.REAL:
			retVal = "NUMBER";
			break;

		case Types.DOUBLE:
			retVal = "NUMBER";
			break;

		// Oracle reports precision 0 with scale -127 for an unconstrained NUMBER, and precision
		// 126 with scale -127 for FLOAT; other sources always get NUMBER(38,2).
		case Types.NUMERIC:
			if (isOracle) {
				// Negative scales indicate rounding to the left of the decimal.
				if (precision == 0 && scale == -127) {
					retVal = "NUMBER";
				} else if (precision == 126 && scale == -127) {
					retVal = "FLOAT";
				} else if (precision > 38) {
					// Past 38 digits the scale is dropped, so precision 50 with scale 2 maps to
					// NUMBER(50).
					retVal = "NUMBER(" + precision + ")";
				} else {
					retVal = "NUMBER(" + precision + "," + scale + ")";
				}
			} else {
				retVal = "NUMBER(38,2)";
			}
			break;

		case Types.DECIMAL:
			retVal = "NUMBER(38,2)";
			break;

		case Types.NCHAR:
		case Types.CHAR:
			// Precision 0 means the source gave no length, so the largest size allowed for the
			// target is used. Lengths past the limit become CLOB.
			// CHAR stays at 2000 bytes or 500 characters with 12c too.
			if (isOracle) {
				if (is12c) {
					if (precision == 0) {
						retVal = "CHAR(2000 BYTE)";
					} else if (precision <= 2000) {
						retVal = "CHAR(" + precision + " BYTE)";
					} else {
						retVal = "CLOB";
					}
				} else {
					if (precision == 0) {
						retVal = "CHAR(2000 BYTE)";
					} else if (precision <= 2000) {
						retVal = "CHAR(" + precision + " BYTE)";
					} else {
						retVal = "CLOB";
					}
				}
			} else {
				// Non-Oracle lengths are treated as characters, so the limits here are lower than
				// the byte limits used for Oracle sources.
				if (is12c) {
					if (precision == 0) {
						retVal = "CHAR(200 CHAR)";
					} else if (precision <= 500) {
						retVal = "CHAR(" + precision + " CHAR)";
					} else {
						retVal = "CLOB";
					}
				} else {
					if (precision == 0) {
						retVal = "CHAR(200 CHAR)";
					} else if (precision <= 500) {
						retVal = "CHAR(" + precision + " CHAR)";
					} else {
						retVal = "CLOB";
					}
				}
			}
			break;

		case Types.NVARCHAR:
		case Types.VARCHAR:
			if (isOracle) {
				if (is12c) {
					if (precision == 0) {
						retVal = "VARCHAR2(32767 BYTE)";
					} else if (precision <= 32767) {
						retVal = "VARCHAR2(" + precision + " BYTE)";
					} else {
						retVal = "CLOB";
					}
				} else {
					if (precision == 0) {
						retVal = "VARCHAR2(4000 BYTE)";
					} else if (precision <= 4000) {
						retVal = "VARCHAR2(" + precision + " BYTE)";
					} else {
						retVal = "CLOB";
					}
				}
			} else {
				if (is12c) {
					if (precision == 0) {
						retVal = "VARCHAR2(32767 BYTE)";
					} else if (precision <= 8191) {
						// No space goes before CHAR here, so precision 20 yields
						// "VARCHAR2(20CHAR)".
						retVal = "VARCHAR2(" + precision + "CHAR)";
					} else {
						retVal = "CLOB";
					}
				} else {
					if (precision == 0) {
						retVal = "VARCHAR2(4000 BYTE)";
					} else if (precision <= 1000) {
						retVal = "VARCHAR2(" + precision + "CHAR)";
					} else {
						retVal = "CLOB";
					}
				}
			}
			break;

		case Types.DATE:
			retVal = "DATE";
			break;

		case Types.TIME:
			retVal = "DATE";
			break;

		case Types.TIMESTAMP:
			retVal = "DATE";
			break;

		case Types.BINARY:
			// The trailing else can never be reached, because every int is either at most or above
			// the limit.
			if (is12c) {
				if (precision == 0) {
					retVal = "RAW(32767)";
				} else if (precision <= 32767) {
					retVal = "RAW(" + precision + ")";
				} else if (precision > 32767) {
					retVal = "BLOB";
				} else {
					retVal = "RAW(32767)";
				}
			} else {
				if (precision == 0) {
					retVal = "RAW(2000)";
				} else if (precision <= 2000) {
					retVal = "RAW(" + precision + ")";
				} else if (precision > 2000) {
					retVal = "BLOB";
				} else {
					retVal = "RAW(2000)";
				}
			}
			break;

		case Types.VARBINARY:
			if (is12c) {
				if (precision == 0) {
					retVal = "RAW(32767)";
				} else if (precision <= 32767) {
					retVal = "RAW(" + precision + ")";
				} else if (precision > 32767) {
					retVal = "BLOB";
				} else {
					retVal = "RAW(32767)";
				}
			} else {
				if (precision == 0) {
					retVal = "RAW(2000)";
				} else if (precision <= 2000) {
					retVal = "RAW(" + precision + ")";
				} else if (precision > 2000) {
					retVal = "BLOB";
				} else {
					retVal = "RAW(2000)";
				}
			}
			break;

		case Types.OTHER:
		// The default label shares this branch, so every unlisted type becomes a VARCHAR2 sized by
		// version.
		default:
			// Unmapped types so take the least common denominator and use a
			// VARCHAR2 as it can represent most values
			if (is12c) {
				retVal = "VARCHAR2(32767)";
			} else {

				retVal = "VARCHAR2(4000)";
			}

			break;

		case Types.BOOLEAN:
			retVal = "NUMBER(10)";
			break;

		case Types.BIT:
			retVal = "NUMBER(10)";
			break;

		case Types.BLOB:
			retVal = "BLOB";
			break;

		case Types.LONGVARCHAR:
			retVal = "CLOB";
			break;

		case Types.CLOB:
			retVal = "CLOB";
			break;

		case Types.NCLOB:
			retVal = "CLOB";
			break;

		case Types.LONGVARBINARY:
			retVal = "BLOB";
			break;
		}
		return retVal;
	}

}
