/* Stand-in for the IDE platform's DDL options: replace an existing object, cascade a drop. */
package oracle.javatools.db.ddl;

public class DDLOptions {
  private final boolean replace;
  private final boolean cascade;

  public DDLOptions(boolean replace, boolean cascade) {
    this.replace = replace;
    this.cascade = cascade;
  }

  public boolean isReplace() { return replace; }
}
