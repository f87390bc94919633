/*
 * Wraps a prepared statement as a bindable query whose execution yields an iterator of result
 * rows, and reports paging bounds taken from bound values. Bindings are checked before each
 * execution, and the iterator is handed this query to reach its statement. Closing releases the
 * statement and, when asked at construction, the owning transaction too.
 */
package oracle.dbtools.common.jdbc;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;

import oracle.dbtools.common.query.Paginated;
import oracle.dbtools.common.query.QueryPagination;
import oracle.dbtools.common.query.ResultRow;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableBase;
import oracle.dbtools.common.util.Closeables;

public class JDBCQueryImpl extends BindableBase implements JDBCQuery, Paginated {
  private final boolean cacheLobs;
  private final boolean closeConnection;
  private final boolean paginated;
  private final JDBCTransactionImpl txn;

  protected JDBCQueryImpl(final JDBCTransactionImpl txn, final PreparedStatement preparedStmt, final Statement stmt,
      final boolean cacheLobs, final boolean closeConnection) {
    super(preparedStmt, stmt);
    this.txn = txn;
    this.cacheLobs = cacheLobs;
    this.closeConnection = closeConnection;
    // Decided once, at construction; while false, pageOffset and pageSize return their defaults
    // even if page values are bound.
    this.paginated = QueryPagination.isPaginated(stmt);
  }

  @Override
  public void close() throws IOException {
    // Statement resources are closed first; the transaction is closed afterwards, and only when
    // this query owns the connection.
    super.close();

    if (this.closeConnection) {
      // Ensure the connection is also closed
      Closeables.close(txn);
    }
  }

  @Override
  public Iterator<ResultRow> execute() throws SQLException {
    // Ensure bindings are complete
    super.beforeExecute();

    return new JDBCResultRowIterator(this, this.cacheLobs);
  }

  public boolean isAutoPaginated() {
    // The implicit row number column in the text shows that pagination has already been applied
    final boolean autoPaginated = this.stmt.text().indexOf(QueryPagination.IMPLICIT_ROW_NUMBER_COLUMN) != -1;
    return autoPaginated;
  }

  @Override
  public long pageOffset() {
    if (this.paginated) {
      // The bound value must be a Long; -1 means no offset, for example for an unpaginated
      // statement or one with no offset bound.
      final Long pageOffset = (Long) get(QueryPagination.PAGE_OFFSET);
      if (pageOffset != null) {
        return pageOffset;
      }
    }
    return -1;
  }

  @Override
  public long pageSize() {
    if (this.paginated) {
      final Long pageSize = (Long) get(QueryPagination.PAGE_SIZE);
      if (pageSize != null) {
        return pageSize;
      }
    }
    return 0;
  }

  @Override
  protected PreparedStatement preparedStatement() {
    // Overridden to make accessible to the iterator
    return super.preparedStatement();
  }

  @Override
  public void setFetchSize(final int fetchSize) throws SQLException {
    preparedStatement().setFetchSize(fetchSize);
  }

  /**
   * Runs the query anew on each call, so every call yields a fresh ResultSet that the caller must
   * close.
   */
  ResultSet resultSet() throws SQLException {
    final ResultSet rs = preparedStatement().executeQuery();
    return rs;
  }
}
