package oracle.dbtools.http.forwarding;

import java.net.HttpURLConnection;

import javax.inject.Inject;
import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.errors.MovedPermanentlyException;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpResponses;
import oracle.dbtools.http.servlet.SyntheticHttpResponse;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Redirects a request whose path lacks only its trailing slash to the path with it.
 */
@Provides
public class TrailingSlashes {

	@Inject
	public TrailingSlashes(final HttpRequests requests, final HttpResponses responses) {
		this.requests = requests;
		this.responses = responses;
	}

	/**
	 * The context root is only served with its trailing slash.
	 *
	 * @throws MovedPermanentlyException to the context path with '/' when the request names the
	 *         context path without it
	 */
	public void checkTrailingSlashOnContextPath(final HttpServletRequest request) {
		final String contextPath = request.getContextPath();
		final String servletPath = request.getServletPath();
		final String pathInfo = request.getPathInfo();
		if (contextPath != null && !contextPath.isEmpty() && empty(servletPath) && pathInfo == null) {
			throw new MovedPermanentlyException(contextPath + "/");
		}
	}

	/**
	 * Replays a read request that failed with 404 with a trailing slash added to its path, through
	 * the given chain and into a synthetic response.
	 *
	 * @return the location with the trailing slash when that request succeeds; otherwise null
	 */
	public String checkForMissingTrailingSlash(final HttpServletRequest request, final FilterChain chain, final int status) {
		if (status != HttpURLConnection.HTTP_NOT_FOUND || !HttpMethod.isRead(request.getMethod())) {
			return null;
		}
		final String pathInfo = request.getPathInfo();
		if (pathInfo == null || pathInfo.endsWith("/")) {
			return null;
		}
		try {
			final HttpServletRequest slashed = requests.addTrailingSlash(request);
			final SyntheticHttpResponse response = responses.response(slashed);
			chain.doFilter(slashed, response);
			response.flushBuffer();
			if (HttpStatusCode.isError(response.getStatus())) {
				return null;
			}
			return UriRequest.uriRequest(slashed).getAbsoluteLocation();
		} catch (final Exception e) {
			return null;
		}
	}

	private static boolean empty(final String path) {
		return path == null || path.isEmpty();
	}

	private final HttpRequests requests;
	private final HttpResponses responses;
}
