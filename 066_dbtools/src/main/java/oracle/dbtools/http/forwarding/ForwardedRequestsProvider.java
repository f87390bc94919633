/*
 * Marks a response for internal forwarding by setting the X-APEX-FORWARD header, which
 * ForwardingFilter reads once the handler has returned.
 */
package oracle.dbtools.http.forwarding;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.servlet.ForwardedRequests;

@Provides
public class ForwardedRequestsProvider implements ForwardedRequests {
	@Inject
	public ForwardedRequestsProvider() {}

	@Override
	public void get(final HttpServletRequest request, final HttpServletResponse response)
			throws ServletException, IOException {
		final UriRequest uri = UriRequest.uriRequest(request);
		final String location = response.getHeader(HttpHeader.LOCATION.text());
		// With no Location header, the request's own absolute location becomes the forward target.
		if (location == null) {
			response.setHeader("X-APEX-FORWARD", uri.getAbsoluteLocation());
		} else {
			// A relative Location is resolved against the request URI before the containment
			// check, so paths such as "../x" are judged by where they actually land.
			final String absUri = uri.resolveLocation(location);
			// A target outside the context path is rejected with an internal server error naming
			// the context path, and no forward is set.
			if (!URIs.within(uri.getContextPathURI(), URIs.create(absUri))) {
				throw new InternalServerException(
						Reason.reason("location", new TranslatableMessage(HttpMessages.class, "ForwardedRequests.InvalidLocation", "",
								uri.getContextPath())));
			}
			response.setHeader("X-APEX-FORWARD", absUri);
		}
	}

}
