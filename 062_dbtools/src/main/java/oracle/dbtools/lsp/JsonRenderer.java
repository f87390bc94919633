/*
 * Writes each row, up to 10000, as an object mapping each column name to its string value escaped
 * by Util.sugarcoatText, with SQL null as JSON null; no rows gives "[\n]\n".
 */
package oracle.dbtools.lsp;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import oracle.dbtools.parser.json.Util;

/**
 * Renders a result set as a JSON array of row objects.
 */
class JsonRenderer implements GridRenderer {
  public String render(ResultSet rs) throws SQLException {
    ResultSetMetaData rsmd = rs.getMetaData();
    StringBuilder ret = new StringBuilder("[");
    int cols = rsmd.getColumnCount();
    for (int line=0; rs.next() && line < 10000; line++) {
      // The first row opens without a comma, and each later row is separated by ",\n".
      ret.append(0 < line ? ",\n{" : "\n{");
      for (int i=1; i<=cols; i++) {
        String value = rs.getString(i);
        ret.append((1<i? ",": "") + "\"" + Util.sugarcoatText(rsmd.getColumnName(i)) + "\":"
            + (value == null ? "null" : "\"" + Util.sugarcoatText(value) + "\""));
      }
      ret.append("}");
    }
    return ret.append("\n]\n").toString();
  }
}
