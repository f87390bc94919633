/* Stand-in for the IDE platform's builder of Oracle indexes: an index's expression from its text. */
package oracle.javatools.db.ora;

import oracle.javatools.db.Column;
import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Table;
import oracle.javatools.db.sql.ColumnUsage;
import oracle.javatools.db.sql.SQLFragment;

public final class OracleIndexBuilder {
  private OracleIndexBuilder() {
  }

  /**
   * The expression: a use of the table's column where the text names one (as written or as the
   * database stores it) that has an identity, else the text as SQL.
   */
  public static SQLFragment createExpression(String expression, Table table, DBObjectProvider provider) {
    if (expression != null && table != null) {
      Column column = table.getColumn(expression);
      if (column == null && provider != null) {
        column = table.getColumn(provider.getInternalName(expression));
      }
      if (column != null && column.getID() != null) {
        ColumnUsage usage = new ColumnUsage(column.getID());
        usage.setProvider(provider);
        return usage;
      }
    }
    return new SQLFragment(expression);
  }
}
