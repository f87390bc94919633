/* Stand-in for the IDE platform's database model: the provider of an Oracle database's objects,
   read over its JDBC connection. */
package oracle.javatools.db.ora;

import java.sql.Connection;

import oracle.javatools.db.Database;

public class OracleDatabaseImpl extends Database implements OracleDatabase {
  public OracleDatabaseImpl(Connection connection) {
    super(connection);
  }
}
