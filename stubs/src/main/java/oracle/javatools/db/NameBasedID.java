/* Stand-in for the IDE platform's database model identity by type, schema and name. */
package oracle.javatools.db;

import java.util.Objects;

public class NameBasedID implements DBObjectID {
  private final String type;
  private final String schemaName;
  private final String name;
  private final DBObjectProvider provider;
  private DBObjectID parent;
  private DBObject object;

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

  /** The ID of the object this one belongs to (a constraint's table), or null. */
  public DBObjectID getParent() { return parent; }
  public void setParent(DBObjectID parent) { this.parent = parent; }

  /** The object the ID was made for, where it is known. */
  public DBObject resolveID() { return object; }
  public void setObject(DBObject object) { this.object = object; }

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
