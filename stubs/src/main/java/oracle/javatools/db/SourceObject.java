/* Stand-in for the IDE platform's database model source object: a named object of a schema whose
   definition is text (PL/SQL source, an XML schema document). */
package oracle.javatools.db;

import java.util.HashMap;
import java.util.Map;

public class SourceObject {
  private final String type;
  private final Schema schema;
  private final String name;
  private String source;
  private final Map<String, Object> properties = new HashMap<>();

  public SourceObject(String type, Schema schema, String name, String source) {
    this.type = type;
    this.schema = schema;
    this.name = name;
    this.source = source;
  }

  public String getType() { return type; }
  public Schema getSchema() { return schema; }
  public String getName() { return name; }
  public String getSource() { return source; }
  public void setSource(String source) { this.source = source; }
  public Map<String, Object> getProperties() { return properties; }
}
