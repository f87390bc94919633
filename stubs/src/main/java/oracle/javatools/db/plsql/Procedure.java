/* Stand-in for the IDE platform's database model stored procedure or function. */
package oracle.javatools.db.plsql;

import oracle.javatools.db.Schema;

public class Procedure extends PlSqlSchemaObject {
  public Procedure(String name, Schema schema, String type) {
    super(name, schema, type);
  }
}
