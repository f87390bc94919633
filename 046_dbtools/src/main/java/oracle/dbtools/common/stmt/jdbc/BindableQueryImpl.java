package oracle.dbtools.common.stmt.jdbc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.dbtools.common.query.QueryPagination;
import oracle.dbtools.common.stmt.Statement;

/**
 * Query statement bindable.
 * 
 */
public class BindableQueryImpl extends BindableBase // NOSONAR
		implements BindableQuery {

	/**
	 * Bindable select. Executing a query results in a {@link ResultSet}.
	 * 
	 * @see #executeQuery()
	 * @see #close()
	 * @param preparedStatement
	 *            for query binding
	 * @param stmt
	 *            used to create the prepared statement for binding
	 */
	public BindableQueryImpl(PreparedStatement preparedStatement, Statement stmt) {
		super(preparedStatement, stmt);
		// Computed once here so pageOffset and pageSize don't inspect the statement again.
		this.paginated = QueryPagination.isPaginated(stmt);
	}

	/**
	 * Mark pagination for caching to avoid overhead limiting parameters.
	 * <p>
	 * Used by {@link #pageOffset()} and {@link #pageSize()}.
	 * TODO: investigate base class
	 * </p>
	 * 
	 * @see #pageOffset()
	 * @see #pageSize()
	 */
	private final boolean paginated;

	/**
	 * {@inheritDoc}
	 * 
	 * @throws SQLException
	 *             when JDBC encounters an error
	 * @see #preparedStatement()
	 */
	@Override
	public ResultSet executeQuery() throws SQLException {
		// Parameters must be bound before the query runs; the returned result set is owned and
		// closed by the caller.
		super.beforeExecute();

		return preparedStatement().executeQuery();
	}

	/**
	 * Page offset is retrieved from the bound values of paginated statements.
	 * 
	 * @return <code>page_offset</code> from bound values, if paginated, else
	 *         <code>-1L</code>.
	 */
	@Override
	public long pageOffset() {
		if (paginated) {
			// Assumes page_offset was bound as a Long; another numeric type throws
			// ClassCastException.
			Long pageOffset = (Long) get("page_offset");
			if (pageOffset != null) {
				return pageOffset;
			}
		}
		// -1 means not paginated or no offset bound.
		return -1L;
	}

	/**
	 * Page size is retrieved from the bound values of paginated statements.
	 * 
	 * @return <code>page_size</code> from bound values, if paginated, else
	 *         <code>0</code>.
	 */
	@Override
	public long pageSize() {
		if (paginated) {
			Long pageSize = (Long) get("page_size");
			if (pageSize != null) {
				return pageSize;
			}
		}
		// 0 means not paginated or no page size bound.
		return 0L;
	}
}
