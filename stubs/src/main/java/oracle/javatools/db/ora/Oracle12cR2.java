/* Stand-in for the IDE platform's database model: an Oracle database of release 12.2 or later. */
package oracle.javatools.db.ora;

import java.sql.Connection;

public class Oracle12cR2 extends OracleDatabaseImpl {
  public Oracle12cR2(Connection connection) {
    super(connection);
  }
}
