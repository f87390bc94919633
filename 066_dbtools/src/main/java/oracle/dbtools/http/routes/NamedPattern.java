package oracle.dbtools.http.routes;

import java.util.Set;

/**
 * A route pattern with named parameters, e.g. {@code /emp/:id}.
 */
public interface NamedPattern extends RoutePattern {
	/**
	 * @return the names of its parameters
	 */
	Set<String> parameters();
}
