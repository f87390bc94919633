/* Stand-in for the IDE platform's database model table: its columns, constraints and indexes,
   read when first asked for. */
package oracle.javatools.db;

import java.util.ArrayList;
import java.util.List;

public class Table extends AbstractSchemaObject {
  public static final String TYPE = "TABLE";
  private final List<Column> columns = new ArrayList<>();
  private final List<Constraint> constraints = new ArrayList<>();
  private final List<Index> indexes = new ArrayList<>();

  public Table() {
  }

  public Table(String name, Schema schema) {
    super(name, schema);
  }

  public String getType() { return TYPE; }

  public Column[] getColumns() {
    ensureBuilt();
    return columns.toArray(new Column[0]);
  }

  public Column getColumn(String name) {
    for (Column c : getColumns()) {
      if (c.getName().equals(name)) {
        return c;
      }
    }
    return null;
  }

  public void addColumn(Column c) {
    c.setParent(this);
    columns.add(c);
  }

  public void removeColumn(Column c) {
    columns.remove(c);
  }

  public Constraint[] getConstraints() {
    ensureBuilt();
    return constraints.toArray(new Constraint[0]);
  }

  public void addConstraint(Constraint c) {
    c.setParent(this);
    constraints.add(c);
  }

  public void removeConstraint(Constraint c) {
    constraints.remove(c);
  }

  /** The table's constraint of that name, or null. */
  public Constraint getConstraint(String name) {
    for (Constraint c : getConstraints()) {
      if (c.getName() != null && c.getName().equals(name)) {
        return c;
      }
    }
    return null;
  }

  public PKConstraint getPrimaryKey() {
    for (Constraint c : getConstraints()) {
      if (c instanceof PKConstraint) {
        return (PKConstraint) c;
      }
    }
    return null;
  }

  public Index[] getIndexes() {
    ensureBuilt();
    return indexes.toArray(new Index[0]);
  }

  public void addIndex(Index i) {
    if (i != null && !indexes.contains(i)) {
      indexes.add(i);
    }
  }

  protected List<DBObject> listOwnedObjects() {
    List<DBObject> owned = new ArrayList<>(columns);
    owned.addAll(constraints);
    return owned;
  }
}
