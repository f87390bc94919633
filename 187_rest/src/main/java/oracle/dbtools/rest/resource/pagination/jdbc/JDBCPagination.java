package oracle.dbtools.rest.resource.pagination.jdbc;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;

/**
 * Pagination of a query: the query wrapped to return one page's rows, and the values of the
 * wrapper's parameters for a request.
 */
public interface JDBCPagination extends Pagination {
	/**
	 * @return true for a column the wrapper adds, which is not shown
	 */
	boolean ignore(String columnName);

	Statement paginate(Statement stmt, PaginationMetadata pagination);

	Map<String, Object> paginationParameters(PaginationMetadata pagination, HttpServletRequest request);
}
