/* Stand-in for the IDE platform's database model foreign key constraint: its columns refer to a
   unique key of another table. */
package oracle.javatools.db;

public class FKConstraint extends Constraint {
  public static final String TYPE = "FOREIGN KEY";

  /** What happens to the rows that refer to a deleted row. */
  public enum ReferentialAction {
    RESTRICT, CASCADE, SET_NULL, NO_ACTION
  }

  private UniqueConstraint referencedConstraint;
  private ReferentialAction onDeleteAction = ReferentialAction.RESTRICT;

  public FKConstraint() {
  }

  public FKConstraint(String name, Table table) {
    super(name, table);
  }

  public String getType() { return TYPE; }
  public UniqueConstraint getReferencedConstraint() { return referencedConstraint; }
  public void setReferencedConstraint(UniqueConstraint c) { referencedConstraint = c; }
  public ReferentialAction getOnDeleteAction() { return onDeleteAction; }
  public void setOnDeleteAction(ReferentialAction a) { onDeleteAction = a; }

  /** The ID of the referenced unique key (it resolves to that key; its parent names the key's table); null without one. */
  public DBObjectID getReferenceID() {
    if (referencedConstraint == null) {
      return null;
    }
    Table t = referencedConstraint.getTable();
    String schema = t == null || t.getSchema() == null ? null : t.getSchema().getName();
    NameBasedID id = new NameBasedID(referencedConstraint.getType(), schema, referencedConstraint.getName(), null);
    id.setObject(referencedConstraint);
    if (t != null) {
      id.setParent(new NameBasedID(t.getType(), schema, t.getName(), null));
    }
    return id;
  }

  public Table getReferencedTable() {
    return referencedConstraint == null ? null : referencedConstraint.getTable();
  }
}
