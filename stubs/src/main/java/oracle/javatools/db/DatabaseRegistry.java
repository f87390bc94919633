/* Stand-in for the IDE platform's database model registry of the kinds of database, by name and
   version. */
package oracle.javatools.db;

import oracle.javatools.db.ora.OracleDatabaseImpl;

public final class DatabaseRegistry {
  private static final DatabaseRegistry INSTANCE = new DatabaseRegistry();

  private DatabaseRegistry() {
  }

  public static DatabaseRegistry getInstance() {
    return INSTANCE;
  }

  /** The descriptor of the named kind of database; every name is served by the Oracle model here. */
  public DatabaseDescriptor getDatabaseDescriptor(String name, int version) {
    return DatabaseFactory.getDatabaseDescriptor(OracleDatabaseImpl.class);
  }
}
