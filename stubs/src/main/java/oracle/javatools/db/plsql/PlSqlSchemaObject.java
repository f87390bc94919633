/* Stand-in for the IDE platform's database model PL/SQL unit: a package (or body, type, trigger)
   and its source. */
package oracle.javatools.db.plsql;

import oracle.javatools.db.Schema;
import oracle.javatools.db.SourceObject;

public class PlSqlSchemaObject extends SourceObject {
  public PlSqlSchemaObject(String name, Schema schema, String type) {
    super(type, schema, name, null);
  }

  /** The source, read from the database when first asked for. */
  public String getSource() {
    ensurePropertyBuilt("source");
    return super.getSource();
  }

  public void setSource(String source) {
    super.setSource(source);
    setProperty("source", source);
  }
}
