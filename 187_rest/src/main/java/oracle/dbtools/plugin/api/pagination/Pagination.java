package oracle.dbtools.plugin.api.pagination;

import javax.servlet.http.HttpServletRequest;

/**
 * Starts the paging of a resource for a request: the page the request asks for (its
 * {@code page}, {@code offset}, {@code limit} query fields) within the resource's pagination.
 */
public interface Pagination {
	PaginationState startPagination(HttpServletRequest request, PaginationMetadata pagination);
}
