/* Stand-in for the IDE platform's database model column: a table's column with its data type as
   the database writes it, its nullability and default. */
package oracle.javatools.db;

public class Column extends AbstractDBObject {
  public static final String TYPE = "COLUMN";
  private String dataType;
  private boolean notNull;
  private String defaultValue;

  public Column() {
  }

  public Column(String name, String dataType) {
    super(name);
    this.dataType = dataType;
  }

  public String getType() { return TYPE; }

  /** The data type as written in DDL, e.g. VARCHAR2(20). */
  public String getDataTypeText() { return dataType; }
  public void setDataTypeText(String dataType) { this.dataType = dataType; }
  public boolean isNotNull() { return notNull; }
  public void setNotNull(boolean notNull) { this.notNull = notNull; }
  public String getDefaultValue() { return defaultValue; }
  public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }

  public Table getTable() {
    return getParent() instanceof Table ? (Table) getParent() : null;
  }
}
