/* Stand-in for the IDE platform's database model source object: a named object of a schema whose
   definition is text (PL/SQL source, an XML schema document). */
package oracle.javatools.db;

import java.util.Map;

public class SourceObject extends AbstractSchemaObject {
  private final String type;
  private String source;

  public SourceObject(String type, Schema schema, String name, String source) {
    super(name, schema);
    this.type = type;
    this.source = source;
  }

  public String getType() { return type; }
  public String getSource() { return source; }
  public void setSource(String source) { this.source = source; }
  public Map<String, Object> getProperties() { return super.getProperties(); }
}
