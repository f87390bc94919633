/*
 * Loads a snapshot of one table's rows through JDBC so that two snapshots can be compared row by
 * row. The constructor splits the owner-qualified name at the first dot. It reads from
 * dba_tab_columns, in column_id order, the names of columns whose data type is in a fixed list,
 * then selects exactly those columns and wraps each result row in a Row built against the same
 * header. columnList builds the quoted select list once and caches it in columns.
 */
package oracle.dbtools.extension.project.diff;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class Table {

  /**
   * Maps dense positions 0, 1, 2… to column names. Columns of unlisted types are skipped without
   * using up a position, so columnList can walk 0 to size-1.
   */
  TreeMap<Integer, String> header;

  List<Row> grid;

  String tableName;

  public Table(String tableName, Connection conn) throws SQLException {
    this.tableName = tableName;
    this.header = new TreeMap<Integer, String>();
    this.grid = new ArrayList<Row>();
    // The name must contain a dot; without one, indexOf gives -1 and substring(0, -1) throws.
    int dot = tableName.indexOf(".");
    String owner = tableName.substring(0, dot);
    String table = tableName.substring(dot + 1);
    String cols = "";
    try (PreparedStatement stmt = conn.prepareStatement("select column_name,data_type from dba_tab_columns \n" +
                                                        "where table_name = ? and owner = ? \n" +
                                                        "order by column_id")) {
      stmt.setString(1, table);
      stmt.setString(2, owner);
      try (ResultSet rs = stmt.executeQuery()) {
        // Starts at -1 so the first kept column gets position 0.
        int i = -1;
        while (rs.next()) {
          String type = rs.getString("data_type");
          // TODO LOBS
          if ("NUMBER".equals(type) || "VARCHAR2".equals(type) ||
              "NCHAR".equals(type) || "NVARCHAR2".equals(type) ||
              "CHAR".equals(type) || "DATE".equals(type) ||
              "BOOLEAN".equals(type) ||
              "BINARY_DOUBLE".equals(type) ||
              "BINARY_FLOAT".equals(type) || "FLOAT".equals(type) ||
              "NUMBER_LIST".equals(type) || "STRING_LIST".equals(type) ||
              "VECTOR".equals(type) || "JSON".equals(type)) {
            this.header.put(++i, rs.getString("column_name"));
          }
        }
      }
    }
    try (Statement stmt = conn.createStatement();
         ResultSet rs = stmt.executeQuery("select " + columnList() + " from " + tableName
                                            )) {
      while (rs.next()) {
        this.grid.add(new Row(header, rs));
      }
    }
  }

  /**
   * Null until columnList first runs; after that it holds the built list for reuse.
   */
  String columns = null;

  /**
   * For six columns A to F, the result is a newline, "A","B","C","D","E", then a comma, a newline
   * and "F". Position 0 and position 5 each get a line break. Names are double-quoted, so they
   * must match the dictionary spelling exactly.
   */
  String columnList() {
    if (columns != null) return columns;
    columns = "";
    StringBuilder ret = new StringBuilder();
    for (int i = 0; i < header.size(); ++i) {
      if (i != 0) ret.append(",");
      // line break before every fifth column
      if (i % 5 == 0) ret.append("\n");
      ret.append('"').append(header.get(i)).append('"');
    }
    columns = ret.toString();
    return columns;
  }

  /**
   * Counts the rows fetched by the constructor.
   */
  public int cardinality() {
    return grid.size();
  }
}
