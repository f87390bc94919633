/*
 * Picks a result-set renderer by format name, ignoring case: html, csv or json. Any other name,
 * including null, throws AssertionError.
 */
package oracle.dbtools.lsp;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface GridRenderer {
  public String render (ResultSet rs) throws SQLException;

  static GridRenderer factory(String type) {
    if ("html".equalsIgnoreCase(type)) {
      return new HtmlRenderer();
    }
    if ("csv".equalsIgnoreCase(type)) {
      return new CsvRenderer();
    }
    if ("json".equalsIgnoreCase(type)) {
      return new JsonRenderer();
    }

    throw new AssertionError("KP: mismatching type: "+type);
  }
}
