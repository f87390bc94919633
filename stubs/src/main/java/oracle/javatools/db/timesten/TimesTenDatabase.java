/* Stand-in for the IDE platform's database model type of an in-memory database provider. */
package oracle.javatools.db.timesten;

import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Schema;

public interface TimesTenDatabase extends DBObjectProvider {
  Schema getSchema(String name, boolean forceload) throws DBException;

  boolean hasPriviledge(String type, Schema schema, String priviledge);

  boolean hasSystemPrivilege(String type, Schema schema, String priviledge);
}
