package oracle.dbtools.common.util;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * The segments of a request's path below the servlet.
 */
public final class RequestPathSegments {
	private RequestPathSegments() {
	}

	/**
	 * @return the first segment of the request's path info when another segment follows it (e.g.
	 *         "hr" for "/hr/emp/"), else null; null for a request that is not HTTP
	 */
	public static String firstSegment(final ServletRequest request) {
		if (!(request instanceof HttpServletRequest)) {
			return null;
		}
		final String path = ((HttpServletRequest) request).getPathInfo();
		if (path == null) {
			return null;
		}
		final int slash = path.indexOf('/', 1);
		return slash == -1 ? null : path.substring(1, slash);
	}
}
