/*
 * Turns a POST whose content type equals the query-filter type into a GET, moving the whole body
 * text into the q parameter; every other request passes through unchanged. It also turns an
 * internal server error caused by a SQLException carrying the invalid-cursor code into a bad
 * request, but only when the original request already had a q or offset parameter.
 */
package oracle.dbtools.http.forwarding;

import java.io.BufferedReader;
import java.io.IOException;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.http.ContentTypes;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.servlet.FormData;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Priority(ring = 3)
@Provides(Filter.class)
public class QueryFilteringRewrite extends HttpFilter {
	private final Log log;
	private final HttpRequests requests;
	@Inject
	QueryFilteringRewrite(Log log, HttpRequests requests) {
		this.log = log;
		this.requests = requests;
	}
	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		final String contentType = request.getContentType();
		final String method = request.getMethod();
		try {
			if ("POST".equals(method) &&
					!NullOrEmpty.nullOrEmpty(contentType) &&
					ContentTypes.QUERY_FILTER.equals(contentType)) { 
				HttpServletRequestBuilder requestBuilder = requests.modify(request);
				requestBuilder = requestBuilder.method(HttpMethod.GET.method());
				BufferedReader body = request.getReader();
				
				// The whole body is read into a string, which consumes the reader before the GET
				// is built.
				String bodyStr = StreamCopy.string(body);
				// The raw body text becomes q unchanged, with no parsing or decoding here.
				requestBuilder.addParameter("q", bodyStr);
				HttpServletRequest forwardedRequest = requestBuilder.build();
				chain.doFilter(forwardedRequest, response );
			} else {
				chain.doFilter(request, response );
			}
		} catch(InternalServerException e) {
			// Only errors caused by a SQLException are examined; any other cause is rethrown as
			// is.
			if(e.getCause() instanceof SQLException) {
				SQLException exception = (SQLException)e.getCause();
				boolean isInvalidCursor = SQLExceptions.getErrorCode(exception)==INVALID_CURSOR_CODE;
				// These checks read the original request, so a q moved over from a POST body does
				// not count as filtered here.
				boolean isFiltered = request.getParameter("q")!=null;
				boolean isPaginated = request.getParameter("offset")!=null;
				// Example: a cursor error on a request with an offset parameter becomes a bad
				// request about an invalid token; the same error without q or offset is rethrown
				// unchanged.
				if(isInvalidCursor && (isFiltered || isPaginated)) {
					throw new BadRequestException(exception, Reason.reason("body",
							new TranslatableMessage(HttpMessages.class, "InvalidCursorError",
									"The provided token is expired, revoked, malformed, or invalid for other reasons")));
				} else {
					throw e;
				}
			} else {
				throw e;
			}
		}
	}
	private static final FormData FORM_DATA= new FormData();
	private static final int INVALID_CURSOR_CODE = 22902;
}
