package oracle.dbtools.http.dispatch;

import oracle.dbtools.http.routes.RoutePattern;

/**
 * A dispatch score that knows the route pattern the request matched.
 */
public interface HasRoutePattern {
	RoutePattern pattern();
}
