/* Stand-in for the IDE platform's database model materialized view: a table filled by a query. */
package oracle.javatools.db.ora;

import oracle.javatools.db.Schema;
import oracle.javatools.db.Table;

public class MaterializedView extends Table {
  public static final String TYPE = "MATERIALIZED VIEW";

  public MaterializedView(String name, Schema schema) {
    super(name, schema);
  }

  public String getType() { return TYPE; }
}
