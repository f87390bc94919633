/*
 * Renders a result set as CSV: a header row of column names, then at most 10000 data rows whose
 * fields are quoted only when needed.
 */
package oracle.dbtools.lsp;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class CsvRenderer implements GridRenderer {
  public String render(ResultSet rs) throws SQLException {
    ResultSetMetaData rsmd = rs.getMetaData();
    StringBuilder ret = new StringBuilder();

    // render headers
    int cols = rsmd.getColumnCount();
    for (int i=1; i<=cols; i++) ret.append( (1<i? ",": "") + rsmd.getColumnName(i) );
    ret.append("\n");

    // render data
    for (int line=0; rs.next() && line++ < 10000; ) {
      for (int i=1; i<=cols; i++) {
        ret.append( (1<i? ",": "") + quote(rs.getString(i)) );
      }
      ret.append("\n");
    }

    return ret.toString();
  }

  private static String quote(String s) {
    // Fields containing a comma, quote, CR or LF are wrapped in quotes with inner quotes doubled,
    // so a"b becomes "a""b". A null field is appended as the text "null", and header names are
    // never quoted.
    if (s == null || (s.indexOf(',') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0 && s.indexOf('\r') < 0)) return s;
    return "\"" + s.replace("\"", "\"\"") + "\"";
  }
}
