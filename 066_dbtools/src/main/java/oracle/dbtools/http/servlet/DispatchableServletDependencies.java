/*
 * Bundles the services that dispatchable servlets need into one injectable object, so a servlet
 * constructor can take a single argument instead of eight. The injector builds it through the
 * annotated constructor, and callers then read each service back through its same-named accessor.
 * Every field is final and set once. No accessor checks for null, so whatever the injector
 * supplied is returned as is.
 */
package oracle.dbtools.http.servlet;

import javax.inject.Inject;

import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.http.auth.RequestAuthorization;
import oracle.dbtools.http.dispatch.hooks.DispatchHooks;
import oracle.dbtools.http.resource.pagination.PaginatedRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.servlet.EntityTags;

/**
 * The set of services required by {@link DispatchableServlet} instances. 
 * 
 *
 */
@Provides
public class DispatchableServletDependencies {
  private final RequestAuthorization auth;
  private final EntityTags entityTags;
  private final DispatchHooks hooks;
  private final Log log;
  private final PaginatedRequests pagination;
  private final HttpRequests requests;
  private final HttpResponses responses;
  private final ExecutionTimers timers;
  
  /**
   * Constructs a new instance. 
   */
  @Inject
  public DispatchableServletDependencies(final Log log,
                                         final DispatchHooks hooks,
                                         final ExecutionTimers timers,
                                         final HttpRequests requests,
                                         final HttpResponses responses,
                                         final RequestAuthorization auth,
                                         final PaginatedRequests pagination,
                                         final EntityTags entityTags) {
    // Each parameter is stored directly with no copying or validation; a null argument surfaces
    // only when a caller uses the matching accessor.
    this.log = log;
    this.hooks = hooks;
    this.timers = timers;
    this.requests = requests;
    this.responses = responses;
    this.auth = auth;
    this.pagination = pagination;
    this.entityTags = entityTags;
  }

  /**
   * Authorization request support.
   */
  public final RequestAuthorization auth() {
    return auth;
  }

  /**
   * Entity Tag support.
   */
  public final EntityTags entityTags() {
    return entityTags;
  }

  /**
   * Dispatch hooks.
   */
  public final DispatchHooks hooks() {
    return hooks;
  }

  /**
   * Logging
   */
  public final Log log() {
    return this.log;
  }
  
  /**
   * HTTP request services.
   */
  public final HttpRequests requests() {
    return this.requests;
  }
  
  /**
   * HTTP response services.
   */
  public final HttpResponses responses() {
    return this.responses;
  }
  
  /**
   * Execution timers.
   */
  public final ExecutionTimers timers() {
    return this.timers;
  }

  /**
   * Package-private, unlike the other accessors, so pagination support can be reached only from
   * classes in this package.
   */
  final PaginatedRequests pagination() {
    return pagination;
  }
}
