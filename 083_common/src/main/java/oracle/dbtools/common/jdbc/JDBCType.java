package oracle.dbtools.common.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.RowId;
import java.sql.Timestamp;
import java.util.Locale;

/**
 * The Java types that the database's built-in data types are bound and read as.
 */
public final class JDBCType {
  private JDBCType() {
  }

  /**
   * @param dataType
   *          a data type as the data dictionary names it ({@code VARCHAR2}, {@code NUMBER},
   *          {@code TIMESTAMP(6) WITH TIME ZONE}, ...)
   * @return the Java type of its values, or null for a type that has none here (an object type,
   *         a collection, ...)
   */
  public static Class<?> javaType(final String dataType) {
    if (dataType == null) {
      return null;
    }
    final String type = dataType.toUpperCase(Locale.ROOT).trim();
    if (type.startsWith("TIMESTAMP") || type.equals("DATE")) {
      return Timestamp.class;
    }
    switch (type) {
    case "VARCHAR2": case "NVARCHAR2": case "VARCHAR": case "CHAR": case "NCHAR": case "LONG":
      return String.class;
    case "NUMBER": case "FLOAT": case "INTEGER": case "BINARY_DOUBLE": case "BINARY_FLOAT":
      return BigDecimal.class;
    case "CLOB": case "NCLOB":
      return Reader.class;
    case "BLOB": case "RAW": case "LONG RAW":
      return InputStream.class;
    case "ROWID": case "UROWID":
      return RowId.class;
    default:
      return null;
    }
  }
}
