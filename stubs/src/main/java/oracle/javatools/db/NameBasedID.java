/* Stand-in for the IDE platform's database model identity by type, schema and name. */
package oracle.javatools.db;

import java.util.Objects;

public class NameBasedID implements DBObjectID {
  private final String type;
  private final String schemaName;
  private final String name;
  private final DBObjectProvider provider;

  public NameBasedID(String type, String schemaName, String name, DBObjectProvider provider) {
    this.type = type;
    this.schemaName = schemaName;
    this.name = name;
    this.provider = provider;
  }

  public String getType() { return type; }
  public String getSchemaName() { return schemaName; }
  public String getName() { return name; }
  public DBObjectProvider getProvider() { return provider; }

  public boolean equals(Object o) {
    if (!(o instanceof NameBasedID)) {
      return false;
    }
    NameBasedID id = (NameBasedID) o;
    return Objects.equals(type, id.type) && Objects.equals(schemaName, id.schemaName)
        && Objects.equals(name, id.name) && provider == id.provider;
  }

  public int hashCode() {
    return Objects.hash(type, schemaName, name);
  }

  public String toString() {
    return type + " " + (schemaName == null ? "" : schemaName + ".") + name;
  }
}
