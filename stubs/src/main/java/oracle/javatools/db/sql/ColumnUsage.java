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

  public String getSQLText() {
    return columnID == null ? null : columnID.getName();
  }
}
