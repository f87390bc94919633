/*
 * Writes the column names as a header row, then at most 10000 rows as cells, each value read as a
 * string and escaped; a null value prints as the word null.
 */
package oracle.dbtools.lsp;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Renders a result set as an HTML table.
 */
class HtmlRenderer implements GridRenderer {
  public String render(ResultSet rs) throws SQLException {
    ResultSetMetaData rsmd = rs.getMetaData();
    StringBuilder ret = new StringBuilder("<table>\n<tr>");
    int cols = rsmd.getColumnCount();
    for (int i=1; i<=cols; i++) ret.append("<th>" + escape(rsmd.getColumnName(i)) + "</th>");
    ret.append("</tr>\n");
    for (int line=0; rs.next() && line++ < 10000; ) {
      ret.append("<tr>");
      for (int i=1; i<=cols; i++) ret.append("<td>" + escape(rs.getString(i)) + "</td>");
      ret.append("</tr>\n");
    }
    return ret.append("</table>\n").toString();
  }

  private static String escape(String s) {
    if (s == null) return "null";
    // '&' goes first so that the '&' of the entities added after it is not escaped again.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
