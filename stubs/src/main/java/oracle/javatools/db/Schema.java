/* Stand-in for the IDE platform's database model schema: a named owner of database objects. */
package oracle.javatools.db;

public class Schema {
  private final String name;

  public Schema(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String toString() {
    return name;
  }
}
