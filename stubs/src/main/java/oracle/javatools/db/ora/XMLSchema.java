/* Stand-in for the IDE platform's database model XML schema: a registered schema document, local to
   its owner or global. */
package oracle.javatools.db.ora;

import oracle.javatools.db.Schema;
import oracle.javatools.db.SourceObject;

public class XMLSchema extends SourceObject {
  public static final String TYPE = "XML SCHEMA";
  private final boolean global;

  public XMLSchema(Schema schema, String url, String text, boolean global) {
    super(TYPE, schema, url, text);
    this.global = global;
  }

  public boolean isGlobal() { return global; }

  public String getSchemaText() { return getSource(); }
}
