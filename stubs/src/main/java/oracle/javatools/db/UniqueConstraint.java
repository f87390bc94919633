/* Stand-in for the IDE platform's database model unique constraint. */
package oracle.javatools.db;

public class UniqueConstraint extends Constraint {
  public static final String TYPE = "UNIQUE";

  public UniqueConstraint() {
  }

  public UniqueConstraint(String name, Table table) {
    super(name, table);
  }

  public String getType() { return TYPE; }
}
