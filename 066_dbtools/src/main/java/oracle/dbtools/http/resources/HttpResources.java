package oracle.dbtools.http.resources;

import oracle.dbtools.common.resources.Resources;

/**
 * Makes handlers that serve resources over HTTP.
 */
public interface HttpResources {
	/** @return a builder of a handler serving the resources */
	Builder serve(Resources resources);

	/** @return a handler serving the resources below the base path */
	HttpResourceHandler serve(Resources resources, String basePath);

	interface Builder {
		/** The path below the context path where the resources are served. */
		Builder basePath(String basePath);

		/** The filter each served resource passes through (null for none). */
		Builder filter(HttpResourceFilter filter);

		HttpResourceHandler build();
	}
}
