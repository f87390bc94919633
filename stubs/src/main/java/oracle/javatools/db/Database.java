/* Stand-in for the IDE platform's database model: reads the objects of a schema from the data
   dictionary of one JDBC connection, and creates and drops them with the DDL its descriptor's
   generator writes. */
package oracle.javatools.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.javatools.db.ddl.DDL;
import oracle.javatools.db.ddl.DDLGenerator;
import oracle.javatools.db.ddl.DDLOptions;
import oracle.javatools.db.ora.XMLSchema;

public class Database extends AbstractDBObjectProvider {
  private final String name;
  private Connection connection;

  public Database(Connection connection) {
    this(null, connection);
  }

  public Database(String name, Connection connection) {
    this.name = name;
    this.connection = connection;
  }

  public String getName() {
    return name;
  }

  /** The name of its connection in the connection registry (simple names there: the name). */
  public String getQualifiedName() {
    return name;
  }

  public Connection getConnection() {
    return connection;
  }

  /** The user the connection is logged in as (null where it cannot be read). */
  public String getUserName() throws DBException {
    try {
      return connection.getMetaData().getUserName();
    } catch (SQLException e) {
      throw new DBException(e);
    }
  }

  /** Whether the connection still answers (a lost one does not). */
  public boolean isConnectionAlive() {
    try {
      return connection != null && connection.isValid(10);
    } catch (SQLException e) {
      return false;
    }
  }

  /** Takes a new connection to the same database (after the old one was lost). */
  public void setConnection(Connection connection) {
    this.connection = connection;
    reconnected(connection);
  }

  /** Told that the database is reached through a new connection. */
  protected void reconnected(Connection conn) {
  }

  public Schema getSchema(String name) {
    return findSchema(name);
  }

  /** The schema of the connection's user (none when the connection can't tell). */
  public Schema getDefaultSchema() {
    try {
      return findSchema(connection.getMetaData().getUserName());
    } catch (SQLException e) {
      return null;
    }
  }

  /** Whether object names are qualified by schema in this database. */
  protected boolean isUseSchema() {
    return true;
  }

  public DatabaseDescriptor getDescriptor() {
    return DatabaseFactory.getDatabaseDescriptor(this);
  }

  /** The message to show for a database error. */
  public String getDBExceptionMessage(SQLException e) {
    return e.getMessage();
  }

  /**
   * The object of this type, schema and name, or null when the dictionary has none. Types a builder
   * reads go through the builders; an XML schema and the source of PL/SQL units are read here.
   */
  @SuppressWarnings("unchecked")
  public <T extends SchemaObject> T getObject(String type, Schema schema, String name) throws DBException {
    if (getBuilderForType(type) != null) {
      return super.getObject(type, schema, name);
    }
    try {
      if (XMLSchema.TYPE.equalsIgnoreCase(type)) {
        try (PreparedStatement ps = connection.prepareStatement(
            "SELECT LOCAL, SCHEMA FROM ALL_XML_SCHEMAS WHERE OWNER = ? AND SCHEMA_URL = ?")) {
          ps.setString(1, schema.getName());
          ps.setString(2, name);
          try (ResultSet rs = ps.executeQuery()) {
            return rs.next() ? (T) new XMLSchema(schema, name, rs.getString(2), "NO".equalsIgnoreCase(rs.getString(1))) : null;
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
        return text == null ? null : (T) new SourceObject(type, schema, name, text.toString());
      }
    } catch (SQLException e) {
      throw new DBException(e);
    }
  }

  /** The tables, views... of the criteria's types that DatabaseMetaData.getTables reports. */
  @SuppressWarnings("unchecked")
  protected <T extends SystemObject> Collection<T> listObjectsImpl(DBObjectCriteria<T> criteria) throws DBException {
    List<T> objects = new ArrayList<>();
    try {
      DatabaseMetaData md = connection.getMetaData();
      try (ResultSet rs = md.getTables(null, criteria.getSchemaName(), criteria.getNameLike(), criteria.getTypeArray())) {
        while (rs.next()) {
          SystemObject o = findOrCreateObject(rs.getString(4), null, findSchema(rs.getString(2)), rs.getString(3), null, null);
          if (o != null) {
            if (o instanceof AbstractBuildableObject) {
              markForLazyInit((AbstractBuildableObject) o);
            }
            objects.add((T) o);
          }
        }
      }
    } catch (SQLException e) {
      throw new DBException(e);
    }
    return objects;
  }

  /** Creates the object in the database (replacing one of the same name when asked to). */
  public void createObject(SchemaObject object, boolean replace) throws DBException {
    createObjects(new SchemaObject[] { object }, replace);
    cacheObject(object, false);
  }

  /** Runs the create DDL of the objects, statement by statement. */
  public void createObjects(SchemaObject[] objects, boolean replace) throws DBException {
    run(generator().getCreateDDL(new DDLOptions(replace, false), objects));
  }

  /** Drops the object from the database. */
  public void deleteObject(SchemaObject object, boolean cascade) throws DBException {
    run(generator().getDropDDL(new DDLOptions(false, cascade), new DBObject[] { object }));
    uncacheObject(object);
    fireObjectsRemoved(object.getSchema(), new SystemObject[] { object });
  }

  /** Whether the name may name a new object of the type: a quoted name of 1 to 128 characters without
      a double quote, or a letter followed by letters, digits, _, $ or #, up to 128. */
  public boolean isValidName(String type, String name) {
    if (name == null) {
      return false;
    }
    if (name.length() > 2 && name.startsWith("\"") && name.endsWith("\"")) {
      String inner = name.substring(1, name.length() - 1);
      return inner.length() <= 128 && inner.indexOf('"') < 0;
    }
    return name.length() <= 128 && name.matches("\\p{L}[\\p{L}\\p{N}_$#]*");
  }

  private DDLGenerator generator() throws DBException {
    DDLGenerator g = getDescriptor().getDDLGenerator(this);
    if (g == null) {
      throw new DBException("No DDL generator for " + getClass().getName());
    }
    return g;
  }

  private void run(DDL ddl) throws DBException {
    try (Statement st = connection.createStatement()) {
      for (String sql : ddl.getStatements()) {
        st.execute(sql);
      }
    } catch (SQLException e) {
      throw new DBException(e);
    }
  }
}
