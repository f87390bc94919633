/*
 * Replaces a read request with a pagination-aware version when the dispatched target is flagged as
 * paginated and PaginatedRequests reports that the request carries pagination. Non-read methods,
 * scores without common metadata, targets not flagged as paginated, and requests without
 * pagination are all returned unchanged.
 */
package oracle.dbtools.http.dispatch.hooks;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.dispatch.HasCommonMetaData;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.resource.pagination.PaginatedRequests;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides @Priority(DispatchHookOrder.PAGINATION)
public class PaginationDispatchHook extends DispatchHookBase implements DispatchHook {

  private final PaginatedRequests pagination;
  
  @Inject
  PaginationDispatchHook(PaginatedRequests pagination) {
    this.pagination = pagination;
  }
  
  @Override
  public HttpServletRequest before(
    Servlet servlet,
    HttpServletRequest request,
    HttpServletResponse response)
    throws ServletResponseException, IOException {
    
    DispatchScore score = score(request);
    if (HttpMethod.isRead(request.getMethod())) {
      if (isPaginated(score) && pagination.hasPagination(request)) {
        // The modified request replaces the original for all later hooks and for the dispatcher.
        return pagination.modify(request);
      }
    }
    return request;
  }
  
  private boolean isPaginated(DispatchScore score) {
    if (score instanceof HasCommonMetaData) {
      // A score without common metadata counts as not paginated.
      return ((HasCommonMetaData) score).common().paginated();
    }
    return false;
  }
  
}
