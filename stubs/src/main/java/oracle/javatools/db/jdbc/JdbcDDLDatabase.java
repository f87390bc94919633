/* Stand-in for the IDE platform's database model of a JDBC database whose objects are changed
   with the DDL its descriptor's generator writes. */
package oracle.javatools.db.jdbc;

import java.sql.Connection;

import oracle.javatools.db.JdbcDatabase;

public class JdbcDDLDatabase extends JdbcDatabase {
  public JdbcDDLDatabase(String providerType, String name, Connection connection) {
    super(providerType, name, connection);
  }
}
