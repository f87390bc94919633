/*
 * Moves the pagination query parameters of an HTTP request into a request attribute and can put
 * them back. modify copies the request through the HttpRequests builder and removes every
 * PaginationContext.QUERY_FIELDS parameter from the copy. It then reads page, offset and limit
 * from the original request into a PaginationContext stored under a fixed attribute name. revert
 * reads that attribute back, removes it and writes the positive values out as parameters again.
 * withoutPaginationFields applies the same stripping to a path string.
 */
package oracle.dbtools.http.resource.pagination.impl;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.QueryString;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.resource.pagination.PaginatedRequests;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.pagination.PaginationContext;

@Provides
public class PaginatedRequestsProvider implements PaginatedRequests {
  
  @Inject
  public PaginatedRequestsProvider(final HttpRequests requests) {
    this.requests = requests;
  }
  
  @Override
  public boolean hasPagination(final HttpServletRequest request) {
    // Returns true as soon as any one field is present, even with an empty value such as "page=".
    for (final String field: PaginationContext.QUERY_FIELDS) {
      final String value = request.getParameter(field);
      if (value != null) {
        return true;
      }
    }
    return false;
  }

  @Override
  public HttpServletRequest modify(final HttpServletRequest request) {
    // Every context built by this provider shares the single deps instance.
    final PaginationContext.Builder context = PaginationContextImpl.builder(deps);
    final HttpServletRequestBuilder modified = requests.modify(request);
    for (final String name: PaginationContext.QUERY_FIELDS) {
      // The parameters are removed only from the copy, so the getPaginationParameter calls below
      // still read them from the original request.
      modified.removeParameter(name);
    }
    context.pageOffset(getPaginationParameter(request, "page"));
    context.itemOffset(getPaginationParameter(request, "offset"));
    context.limit(getPaginationParameter(request, "limit"));
    modified.addAttribute(PAGINATION_CONTEXT_ATTR, context.build());
    return modified.build();
  }

  @Override
  public HttpServletRequest revert(final HttpServletRequest request) {
    final PaginationContext ctx = paginationContext(request);
    // A request that never went through modify has no attribute and comes back unchanged.
    if (ctx == null) {
      return request;
    }
    final HttpServletRequestBuilder reverted = requests.modify(request);
    reverted.removeAttribute(PAGINATION_CONTEXT_ATTR);
    // Page takes precedence over offset. With page=2 and offset=10, only "page=2" is restored.
    // Values of zero or -1 are not written, so a field that was absent stays absent.
    if (ctx.pageOffset() > 0L) {
      reverted.setParameter("page", Long.toString(ctx.pageOffset()));
    } else if (ctx.itemOffset() > 0L) {
      reverted.setParameter("offset", Long.toString(ctx.itemOffset()));
    }
    if (ctx.limit() > 0L) {
      reverted.setParameter("limit", Long.toString(ctx.limit()));
    }
    return reverted.build();
  }
  
  @Override
  public String withoutPaginationFields(final String path) {
    QueryString qs = QueryString.parse(path);
    for (final String name: PaginationContext.QUERY_FIELDS) {
      qs = qs.remove(name);
    }
    return qs.toString();
  }

  
  /**
   * Gives -1 when the parameter is absent or empty; a value that is not a number is a bad request.
   */
  private long getPaginationParameter(final HttpServletRequest request, final String name) {
    // -1 marks an absent or empty parameter, and revert skips such values.
    long value = -1;
    final String text = request.getParameter(name);
    if (!NullOrEmpty.nullOrEmpty(text)) {
      try {
        value = PrimitiveTypes.valueOf(text, Long.class);
      } catch (final NumberFormatException e) {
        // Input such as "limit=ten" therefore becomes a BadRequestException instead of escaping as
        // a NumberFormatException.
        throw new BadRequestException(e);
      }
    }
    return value;
  }

  private PaginationContext paginationContext(final HttpServletRequest request) {
    final PaginationContext ctx = (PaginationContext) request.getAttribute(PAGINATION_CONTEXT_ATTR);
    return ctx;
  }

  private final PaginationContextImpl.Dependencies deps = new PaginationContextImpl.Dependencies();
  private final HttpRequests requests;
  /**
   * The fully qualified class name is the attribute key that modify, revert and paginationContext
   * share.
   */
  private static final String PAGINATION_CONTEXT_ATTR = PaginationContext.class.getName();

}
