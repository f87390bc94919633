package oracle.dbtools.rdfgraph.r2rml.editor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.rdfgraph.r2rml.R2RMLArb;

/** The columns a mapping's SQL query source gives, for the editors' column choices. */
public class ColumnHelperUtils {

  /** The names of the query's columns, in order, from its description (the query is not run); none where it fails. */
  public static List<String> getColumnsFromQuery(Connection connection, String query) {
    List<String> columns = new ArrayList<String>();
    try (PreparedStatement stmt = connection.prepareStatement(query)) {
      ResultSetMetaData md = stmt.getMetaData();
      for (int i = 1; md != null && i <= md.getColumnCount(); i++) {
        columns.add(md.getColumnName(i));
      }
    } catch (SQLException e) {
      Logger.getLogger(ColumnHelperUtils.class.getName()).log(Level.WARNING,
          R2RMLArb.getString(R2RMLArb.ColumnHelperUtils_ERROR_FETCHING_COLUMNS_), e);
    }
    return columns;
  }
}
