/* Stand-in for the IDE platform's query runner: runs one query with its bind values on a
   database's connection and hands the rows to a QueryRunnable. A Schema bind value binds its name. */
package oracle.javatools.db.execute;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;

public class QueryWrapper {
  /** Reads the rows of the query. */
  public interface QueryRunnable {
    void processResultSet(ResultSet rs) throws DBException;
  }

  private final Database db;
  private final String sql;
  private final Object[] binds;

  public QueryWrapper(Database db, String sql, Object[] binds) {
    this.db = db;
    this.sql = sql;
    this.binds = binds;
  }

  public QueryWrapper(Database db, String sql, java.util.List<?> binds) {
    this(db, sql, binds == null ? null : binds.toArray());
  }

  public void executeQuery(QueryRunnable runnable) throws DBException {
    try (PreparedStatement ps = db.getConnection().prepareStatement(sql)) {
      for (int i = 0; binds != null && i < binds.length; i++) {
        ps.setObject(i + 1, binds[i] instanceof Schema ? ((Schema) binds[i]).getName() : binds[i]);
      }
      try (ResultSet rs = ps.executeQuery()) {
        runnable.processResultSet(rs);
      }
    } catch (SQLException e) {
      throwDBException(e);
    }
  }

  public void throwDBException(SQLException e) throws DBException {
    throw new DBException(e);
  }
}
