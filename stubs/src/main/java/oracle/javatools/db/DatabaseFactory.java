/* Stand-in for the IDE platform's database model factory: the model of a connection is made by the
   first registered creator that knows its database, or is the plain JDBC model. */
package oracle.javatools.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DatabaseFactory {
  /** Makes the model of the connections of one kind of database, and its descriptors. */
  public abstract static class DatabaseCreator {
    /** The model of the connection, or null when the creator does not know its database. */
    protected abstract Database createDatabaseImpl(String name, String url, Connection connection);

    protected DatabaseDescriptor getDatabaseDescriptorImpl(Class<?> databaseClass) {
      return null;
    }

    protected DatabaseDescriptor getDatabaseDescriptorImpl(Database database) {
      return null;
    }
  }

  private static final List<DatabaseCreator> CREATORS = new CopyOnWriteArrayList<>();

  private DatabaseFactory() {
  }

  public static void registerDatabaseCreator(DatabaseCreator creator) {
    CREATORS.add(0, creator);
  }

  /** The model of the named connection. */
  public static Database createDatabase(String name, Connection connection) {
    String url = name;
    try {
      url = connection.getMetaData().getURL();
    } catch (SQLException | RuntimeException e) {
      // the name stands for the URL
    }
    for (DatabaseCreator c : CREATORS) {
      Database db = c.createDatabaseImpl(name, url, connection);
      if (db != null) {
        return db;
      }
    }
    return new Database(name, connection);
  }

  public static DatabaseDescriptor getDatabaseDescriptor(Database database) {
    for (DatabaseCreator c : CREATORS) {
      DatabaseDescriptor d = c.getDatabaseDescriptorImpl(database);
      if (d != null) {
        return d;
      }
    }
    return new DatabaseDescriptor(database.getClass());
  }

  public static DatabaseDescriptor getDatabaseDescriptor(Class<?> databaseClass) {
    for (DatabaseCreator c : CREATORS) {
      DatabaseDescriptor d = c.getDatabaseDescriptorImpl(databaseClass);
      if (d != null) {
        return d;
      }
    }
    return oracle.javatools.db.ora.OracleDatabase.class.isAssignableFrom(databaseClass)
        ? new oracle.javatools.db.ora.OracleDatabaseDescriptor(databaseClass) : new DatabaseDescriptor(databaseClass);
  }
}
