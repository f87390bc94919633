package oracle.spatial.util;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Quoting of the names the spatial tools splice into their SQL text (tables, columns, sequences,
 * directories), through the connection's own identifier rules. A name that is already quoted, or a
 * plain identifier, is returned as it is, so quoting twice changes nothing.
 */
public class Util {

  /** Quotes one name unless it is a plain identifier or already quoted. */
  public static String enquoteNameSQLName(Connection conn, String name) throws SQLException {
    try (Statement st = conn.createStatement()) {
      return st.enquoteIdentifier(name.trim(), false);
    }
  }

  /** Quotes each part of a name that may be qualified (schema.table), dots inside quotes kept. */
  public static String enquoteTableName(Connection conn, String name) throws SQLException {
    StringBuilder out = new StringBuilder();
    StringBuilder part = new StringBuilder();
    boolean quoted = false;
    for (char c : name.toCharArray()) {
      if (c == '"') {
        quoted = !quoted;
      }
      if (c == '.' && !quoted) {
        out.append(enquoteNameSQLName(conn, part.toString())).append('.');
        part.setLength(0);
      } else {
        part.append(c);
      }
    }
    return out.append(enquoteNameSQLName(conn, part.toString())).toString();
  }
}
