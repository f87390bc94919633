/* Stand-in for the IDE platform's database model constraint: a named rule over some columns of a
   table. */
package oracle.javatools.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class Constraint extends AbstractDBObject {
  private final List<Column> columns = new ArrayList<>();
  private boolean enabled = true;

  protected Constraint() {
  }

  protected Constraint(String name, Table table) {
    super(name);
    setParent(table);
  }

  public Column[] getColumns() { return columns.toArray(new Column[0]); }
  public void setColumns(Column[] cols) { columns.clear(); columns.addAll(Arrays.asList(cols)); }
  public void addColumn(Column c) { columns.add(c); }
  public boolean isEnabled() { return enabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }

  /** The kind of constraint: its class's simple name (PKConstraint, FKConstraint, UniqueConstraint). */
  public String getConstraintType() {
    return getClass().getSimpleName();
  }

  public Table getTable() {
    return getParent() instanceof Table ? (Table) getParent() : null;
  }
}
