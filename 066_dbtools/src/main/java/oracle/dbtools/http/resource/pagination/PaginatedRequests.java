package oracle.dbtools.http.resource.pagination;

import javax.servlet.http.HttpServletRequest;

/**
 * Moves the pagination fields of a request's query ({@code offset}, {@code limit}, {@code page})
 * into a pagination context attribute, and back.
 */
public interface PaginatedRequests {
  /**
   * @return true if the request's query holds a pagination field
   */
  boolean hasPagination(HttpServletRequest request);

  /**
   * @return the request without the pagination fields, carrying them as its pagination context
   */
  HttpServletRequest modify(HttpServletRequest request);

  /**
   * @return the request with its pagination context turned back into query fields
   */
  HttpServletRequest revert(HttpServletRequest request);

  /**
   * @return the path (with its query) without the pagination fields of its query
   */
  String withoutPaginationFields(String path);
}
