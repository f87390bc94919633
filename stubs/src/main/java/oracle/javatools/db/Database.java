/* Stand-in for the IDE platform's database model: reads the objects of a schema from the data
   dictionary of one JDBC connection. */
package oracle.javatools.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.javatools.db.ora.XMLSchema;

public class Database implements DBObjectProvider {
  private final Connection connection;

  public Database(Connection connection) {
    this.connection = connection;
  }

  public Connection getConnection() {
    return connection;
  }

  public Schema getSchema(String name) {
    return name == null ? null : new Schema(name);
  }

  /** The object of this type, schema and name, or null when the dictionary has none. */
  public SourceObject getObject(String type, Schema schema, String name) throws DBException {
    try {
      if (XMLSchema.TYPE.equalsIgnoreCase(type)) {
        try (PreparedStatement ps = connection.prepareStatement(
            "SELECT LOCAL, SCHEMA FROM ALL_XML_SCHEMAS WHERE OWNER = ? AND SCHEMA_URL = ?")) {
          ps.setString(1, schema.getName());
          ps.setString(2, name);
          try (ResultSet rs = ps.executeQuery()) {
            return rs.next() ? new XMLSchema(schema, name, rs.getString(2), "NO".equalsIgnoreCase(rs.getString(1))) : null;
          }
        }
      }
      try (PreparedStatement ps = connection.prepareStatement(
          "SELECT TEXT FROM ALL_SOURCE WHERE OWNER = ? AND NAME = ? AND TYPE = ? ORDER BY LINE")) {
        ps.setString(1, schema.getName());
        ps.setString(2, name);
        ps.setString(3, type);
        StringBuilder text = null;
        try (ResultSet rs = ps.executeQuery()) {
          while (rs.next()) {
            text = text == null ? new StringBuilder() : text;
            text.append(rs.getString(1));
          }
        }
        return text == null ? null : new SourceObject(type, schema, name, text.toString());
      }
    } catch (SQLException e) {
      throw new DBException(e);
    }
  }
}
