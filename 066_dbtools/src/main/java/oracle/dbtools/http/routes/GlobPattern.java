package oracle.dbtools.http.routes;

/**
 * A route pattern ending with a glob that matches the rest of a path, e.g. {@code /static/*}.
 */
public interface GlobPattern extends RoutePattern {
}
