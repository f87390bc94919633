/* Stand-in for the IDE platform's database model column usage: an expression that is one column,
   known by the column's identity. */
package oracle.javatools.db.sql;

import oracle.javatools.db.DBObjectID;
import oracle.javatools.db.DBObjectProvider;

public class ColumnUsage extends SQLFragment {
  private final DBObjectID columnID;
  private DBObjectProvider provider;

  public ColumnUsage(DBObjectID columnID) {
    this.columnID = columnID;
  }

  public DBObjectID getObjectID() { return columnID; }
  public DBObjectProvider getProvider() { return provider; }
  public void setProvider(DBObjectProvider provider) { this.provider = provider; }

  /** The column's name as SQL writes it: as its provider, where one is set, gives it (quoted where it must be). */
  public String getSQLText() {
    return columnID == null ? null : provider == null ? columnID.getName() : provider.getExternalName(columnID.getName(), "COLUMN");
  }
}
