/*
 * Lets a handler pass a request on to another resource in the same context. After the rest of the
 * chain runs, the filter reads the forward header from the response, resolves it against the
 * request and replays the chain as a GET on that path. Before the replay the response is reset and
 * given its Location, Content-Location and original status, and a wrapper then keeps those fixed
 * while the forwarded handler writes. A forward sent after the response was committed, or one that
 * points outside the context path, ends in an internal server error.
 */
package oracle.dbtools.http.forwarding;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.filters.StreamingFiltersOrder;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.ServletResponseListener;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Uses the CORS-response ordering value, one below the error-handling value in
 * StreamingFiltersOrder.
 */
@Priority(ring=3, value=StreamingFiltersOrder.CORS_RESPONSE_HANDLING)
@Provides(Filter.class)
public class ForwardingFilter extends HttpFilter {
	private final Log log;
	private final HttpRequests requests;
	
	@Inject
	ForwardingFilter(final Log log, final HttpRequests requests) {	
		this.log = log;
		this.requests = requests;
	}
	@Override
	protected void doFilter(final HttpServletRequest request, final HttpServletResponse response,
			final FilterChain chain) throws IOException, ServletException {
		// The chain runs first, because whether to forward is decided only from what the handler
		// left on the response.
		chain.doFilter(request, response);
		if(response instanceof ServletResponseState) {
			final ServletResponseState responseState = (ServletResponseState)response;
			final String forwarded = responseState.getHeader("X-APEX-FORWARD");
			if(forwarded!=null) {
				// Once the response is committed, its headers and status can no longer be
				// replaced, so the forward cannot happen.
				if(response.isCommitted()) {
					log.severe("Attempt to forward to: "+forwarded+" failed because the servlet response was already committed");
					throw new InternalServerException();
				}
				// The status is captured before reset() clears it, so a handler's 201, for
				// example, survives the forward.
				final int status = responseState.getStatus();
				final UriRequest uri = UriRequest.uriRequest(request);
				final String absUri = uri.resolveLocation(forwarded);
				// This repeats the containment check, because the header may also have been set
				// directly without going through ForwardedRequestsProvider.
				if(!URIs.within(uri.getContextPathURI(), URIs.create(absUri))) {
					final StringBuilder badServletPath = new StringBuilder();
					badServletPath.append(uri.getURI().getRawPath());
					final String queryString = uri.getQueryString();
					if(queryString!=null) {
						badServletPath.append("?");
						badServletPath.append(queryString);
					}
					log.severe("Handler for: "+
							request.getMethod()+
							" "+ 
							badServletPath.toString()+
							" attempted to forward request to: "+
							absUri+
							" which is not permitted because it lies outside the context path of: "+
							uri.getContextPathURI().toASCIIString());
					throw new InternalServerException();
				} else {
					// For example, context "/ords/" and target "/ords/a/b" give "a/b", and the new
					// request path becomes "/a/b". The method is forced to GET whatever it was
					// originally.
					final String relativePath = URIs.relativeTo(uri.getContextPathURI().toASCIIString(), absUri);
					final HttpServletRequest forwardedRequest= requests
						.modify(request)
							.method(HttpMethod.GET.method())
							.path("/"+relativePath)
							.build();
					// Location must be read before reset(), which discards the headers.
					final String existingLocation = responseState.getHeader(HttpHeader.LOCATION.text());
					response.reset();
					// Location is kept only if the handler set one or the status is 201;
					// Content-Location is always set to the target.
					if(existingLocation!=null || 201==status /* 201 is the only other position the standard specifies a Location will be return   */) {
						response.setHeader(HttpHeader.LOCATION.text(),absUri);
					}
					response.setHeader(HttpHeader.CONTENT_LOCATION.text(),absUri);
					response.setStatus(status);
					// The wrapper pins these three headers so the forwarded handler cannot
					// overwrite them.
					final ForwardedResponse forwardedResponse = new ForwardedResponse(
							response, 
							HttpHeader.LOCATION, 
							HttpHeader.CONTENT_LOCATION, 
							"X-APEX-STATUS-CODE");
					// This re-enters the same chain object with the rewritten request and the
					// wrapped response.
					chain.doFilter(forwardedRequest, forwardedResponse );
				}
			}
		} else {
			log.fine("Could not introspect ressponse for forwarding state, response type; "+response.getClass().getName());
		}
	}
	/**
	 * Wraps the reset response so the forwarded handler cannot change the pinned headers or the
	 * status. Header names are lower-cased, so "location" and "Location" both match. Listener and
	 * response-body queries pass through to the wrapped response's state.
	 */
	private static class ForwardedResponse extends HttpServletResponseWrapper implements ServletResponseState {
		private final Set<String> immutableHeaders;
		private ServletResponseState state;

		/**
		 * The target must expose ServletResponseState, since the listener and body queries are
		 * delegated to it.
		 */
		ForwardedResponse(final HttpServletResponse target, final CharSequence... immutableHeaders) {
			super(target);
			if (!(target instanceof ServletResponseState)) {
				throw new IllegalArgumentException();
			}
			state = (ServletResponseState) target;
			this.immutableHeaders = new TreeSet<String>();
			for (final CharSequence header: immutableHeaders) {
				this.immutableHeaders.add(header.toString().toLowerCase());
			}
		}
		/**
		 * The date and int variants route through addHeader and setHeader, so the pinned-header
		 * check applies to them too.
		 */
		@Override
		public void addDateHeader(final String name, final long date) {
			addHeader(name, fromDate(date));
		}
		@Override
		public void addHeader(final String name, final String value) {
			if (!ignored(name)) {
				super.addHeader(name, value);
			}
		}
		@Override
		public void addIntHeader(final String name, final int value) {
			addHeader(name, PrimitiveTypes.string(value));
		}
		/* (non-Javadoc)
		 * @see oracle.dbtools.http.servlet.ServletResponseState#addListener(oracle.dbtools.http.servlet.ServletResponseListener)
		 */
		@Override
		public ServletResponseState addListener(final ServletResponseListener listener) {
			return state.addListener(listener);
		}
		@Override
		public boolean requiresResponseBody() {
			return state.requiresResponseBody();
		}
		@Override
		public void sendError(final int sc) throws IOException {
			
		}
		@Override
		public void sendError(final int sc, final String msg) throws IOException {

		}
		@Override
		public void sendRedirect(final String location) throws IOException {
			
		}
		@Override
		public void setDateHeader(final String name, final long date) {
			setHeader(name, fromDate(date));
		}
		@Override
		public void setHeader(final String name, final String value) {
			if (!ignored(name)) {
				super.setHeader(name, value);
			}
		}

		@Override
		public void setIntHeader(final String name, final int value) {
			setHeader(name, PrimitiveTypes.string(value));
		}

		@Override
		public void setStatus(final int sc) {
			// SKIP, we are forwarding
		
		}

		@Override
		public void setStatus(final int sc, final String sm) {
			// SKIP, we are forwarding
		}
		/* (non-Javadoc)
		 * @see javax.servlet.ServletResponseWrapper#toString()
		 */
		@Override
		public String toString() {
			// Delegates to the wrapped response so that log output shows the real response.
			return getResponse().toString();
		}
		private String fromDate(final long date) {
			// SimpleDateFormat is not thread-safe, so the shared static instance is used only
			// while holding its lock.
			synchronized (RFC_822_FORMAT) {
				return RFC_822_FORMAT.format(new Date(date));
			}
		}
		private boolean ignored(final String name) {
			return immutableHeaders.contains(name.toLowerCase());
		}
		/**
		 * Locale.US keeps the day and month names in English regardless of the server locale.
		 */
		private static final DateFormat RFC_822_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	}
}
