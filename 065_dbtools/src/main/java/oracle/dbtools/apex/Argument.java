package oracle.dbtools.apex;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * An argument of a procedure the PL/SQL gateway runs, read from a row of the procedure's columns
 * ({@code column_name}, {@code data_type}, {@code type_name}).
 */
public class Argument {
  private final String col;
  private final String dataType;
  private final String typeName;

  public Argument(final ResultSet rs) throws SQLException {
    this.col = rs.getString("column_name");
    this.dataType = rs.getString("data_type");
    this.typeName = rs.getString("type_name");
  }

  public String getCol() {
    return col;
  }

  public String getDataType() {
    return String.valueOf(dataType);
  }

  public String getTypeName() {
    return String.valueOf(typeName);
  }
}
