package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;

/**
 * The handler of a resource module kept in the database that a request was dispatched to: what
 * identifies it, and what the database row says of it.
 */
public interface JDBCChosenResource {
	boolean editable();

	/**
	 * @return the handler's identifier
	 */
	Number id();

	String method();

	Number moduleId();

	PaginationMetadata pagination();

	RoutePattern pattern();

	/**
	 * @return the first characters of the handler's source
	 */
	String sourceHead();

	String sourceType();

	Number templateId();
}
