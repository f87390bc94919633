/*
 * Moves an _apex_session request parameter into the Apex-Session header before the rest of the
 * filter chain runs. Requests without the parameter pass through untouched. Otherwise the
 * parameter is removed, and its value becomes the header only when no Apex-Session header is
 * already present; an existing header wins and the parameter value is dropped.
 */
package oracle.dbtools.rt.authentication.apex;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.CustomHttpHeader;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.HttpServletRequestBuilder;
import oracle.dbtools.http.servlet.ImmutableHttpServletRequest;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides
@Priority(ring = 0, value = Integer.MAX_VALUE - 4)
public class ApexSessionQueryRewriteFilter extends HttpFilter {

	@Inject
	ApexSessionQueryRewriteFilter(Log log, HttpRequests requests) {
		this.log      = log;
		this.requests = requests;
	}

	@Override
	protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException,
			ServletException {

		String apexSessionQueryParam = request.getParameter(APEX_SESSION_QUERY_PARAM);

		if (apexSessionQueryParam == null) {
			chain.doFilter(request, response);
		} else {
			boolean hasExistingApexSessionHeader = request.getHeader(CustomHttpHeader.APEX_SESSION.text()) != null;
			// The parameter is removed in both branches, so later filters never see _apex_session.
			HttpServletRequestBuilder modified = requests.modify(request).removeParameter(APEX_SESSION_QUERY_PARAM);

			if (hasExistingApexSessionHeader) {
				log.fine("Request contains both _apex_session query parameter and Apex-Session header, discarding _apex_session parameter, using existing Apex-Session header");
			} else {
				log.finest("Stripping _apex_session header and replacing with Apex-Session header");
				modified.addHeaders(CustomHttpHeader.APEX_SESSION.text(), apexSessionQueryParam);
			}

			// The cast relies on the request builder producing an ImmutableHttpServletRequest.
			ImmutableHttpServletRequest req = (ImmutableHttpServletRequest) modified.build();
			chain.doFilter(req, response);
		}
	}

	static final String APEX_SESSION_QUERY_PARAM = "_apex_session";
	
	private final Log log;

	private final HttpRequests requests;
}
