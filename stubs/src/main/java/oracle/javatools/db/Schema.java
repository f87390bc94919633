/* Stand-in for the IDE platform's database model schema: a named owner of database objects. */
package oracle.javatools.db;

public class Schema extends AbstractBuildableObject {
  public static final String TYPE = "SCHEMA";

  public Schema(String name) {
    super(name);
  }

  public String getType() {
    return TYPE;
  }

  public boolean equals(Object o) {
    return o instanceof Schema && java.util.Objects.equals(getName(), ((Schema) o).getName());
  }

  public int hashCode() {
    return java.util.Objects.hashCode(getName());
  }
}
