package oracle.dbtools.http.filters;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.ImmutableHttpServletRequest;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Base for filters that handle only HTTP requests; the servlet API entry point casts and hands off
 * to the typed method.
 */
public abstract class HttpFilter implements Filter {
	
	@Override
	public void destroy() {
	
	}

	@Override
	public final void doFilter(final ServletRequest request, final ServletResponse response,
			final FilterChain chain) throws IOException, ServletException {
		// Throws ClassCastException if the container passes a non-HTTP request or response.
		doFilter((HttpServletRequest)request, (HttpServletResponse)response,chain);
	}

	protected abstract void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException { 

	}
	/**
	 * Provide services for the current request
	 * @param request HttpServletRequest
	 * @return Services for the current request
	 */
	protected final Services requestScope(final ServletRequest request) {
		return SERVLET_REQUESTS.services(request);
	}
	/**
	 * Log to use for the current request
	 * @param request for which to get the log
	 * @return Log
	 */
	protected Log requestLog(final ServletRequest request) {
		// A log set by requestLog(request, log) takes precedence over the request-scoped service
		// log.
		final Log log = (Log)request.getAttribute(REQUEST_LOG_ATTRIBUTE);
		if(log==null) {
			return SERVLET_REQUESTS.services(request).acquire(Log.class);
		}
		return log;
	}
	/**
	 * Set the log to use on requests
	 * @param request to be adjusted
	 * @param log the log to add as an attribute of the request
	 * @return a new adjusted request
	 */
	protected HttpServletRequest requestLog(final ServletRequest request,final Log log) {
		// Only an ImmutableHttpServletRequest can be copied with an extra attribute; the caller
		// must pass the returned request down the chain, as the original is left unchanged.
		if(request instanceof ImmutableHttpServletRequest) {
			return ((ImmutableHttpServletRequest)request).modify()
					.addAttribute(REQUEST_LOG_ATTRIBUTE, log)
					.build();
		} else {
			throw new IllegalArgumentException("request must be modifable");
		}
	}
	/**
	 * Attribute key is the package name plus ".log", so it stays unique to this package.
	 */
	private static final String REQUEST_LOG_ATTRIBUTE = HttpFilter.class.getPackage().getName()+".log";
	private static final ServletRequests SERVLET_REQUESTS = new ServletRequests(new HttpRequests());
}
