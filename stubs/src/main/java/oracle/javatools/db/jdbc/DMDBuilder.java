/* Stand-in for the IDE platform's database model builder over JDBC metadata: builds objects of one
   type of a JdbcDatabase; an index's columns are read from DatabaseMetaData.getIndexInfo. */
package oracle.javatools.db.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Index;
import oracle.javatools.db.JdbcDatabase;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SystemObject;
import oracle.javatools.db.Table;
import oracle.javatools.db.sql.ColumnUsage;
import oracle.javatools.db.sql.IndexObject;

public class DMDBuilder<T> extends AbstractDBObjectBuilder<T> {
  private final String catalog;

  public DMDBuilder(JdbcDatabase db, String catalog, String type) {
    super(db, type);
    this.catalog = catalog;
  }

  public JdbcDatabase getDatabase() {
    return (JdbcDatabase) getProvider();
  }

  public Connection getConnection() {
    return getDatabase().getConnection();
  }

  protected String getCatalog() {
    return catalog;
  }

  public Schema getSchema(String name) {
    return getDatabase().findSchema(name);
  }

  /** Keeps the object in the database's cache, its details to be read when first asked for. */
  public void registerObject(SystemObject object) {
    getDatabase().registerObject(object);
  }

  protected void fillInObject(T object) throws DBException {
    if (object instanceof Index && ((Index) object).getTable() != null) {
      Index index = (Index) object;
      Table table = index.getTable();
      try {
        DatabaseMetaData md = getConnection().getMetaData();
        try (ResultSet rs = md.getIndexInfo(catalog, table.getSchema().getName(), table.getName(), false, false)) {
          while (rs.next()) {
            // JDBC's getIndexInfo also returns statistic rows whose COLUMN_NAME is null, and these
            // are skipped. Each matching row sets the index type again from its NON_UNIQUE flag.
            if (index.getName().equals(rs.getString("INDEX_NAME")) && rs.getString("COLUMN_NAME") != null) {
              index.setIndexType(rs.getBoolean("NON_UNIQUE") ? Index.IndexType.NORMAL : Index.IndexType.UNIQUE);
              IndexObject io = new IndexObject(new ColumnUsage(getDatabase().columnID(table, rs.getString("COLUMN_NAME"))));
              // JDBC reports ASC_OR_DESC as "A", "D", or null when the driver gives no sort order,
              // and anything but "D" is taken as ascending.
              io.setOrderType("D".equals(rs.getString("ASC_OR_DESC")) ? IndexObject.OrderType.DESC : IndexObject.OrderType.ASC);
              index.addColumnExpression(io);
            }
          }
        }
      } catch (SQLException e) {
        throw new DBException(e);
      }
    }
  }
}
