/*
 * Sends a redirect whose Location is the given path resolved against the request's context-path
 * URI. It is written in ASCII form, so any non-ASCII characters are percent-encoded.
 */
package oracle.dbtools.signin;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.URIs;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Redirects within the application: a path is resolved against the request's context root.
 */
@Provides
class RedirectScope {
    @Inject
    RedirectScope() {
    }

    void redirect(HttpServletRequest request, HttpServletResponse response, int statusCode, String path)
        throws IOException
    {
        final String location =
            URIs.resolve(UriRequest.uriRequest(request).getContextPathURI(), path).toASCIIString();
        // The status code comes from the caller. Flushing commits the response, so any later
        // change to its status or headers has no effect.
        response.setStatus(statusCode);
        response.setHeader("Location", location);
        response.flushBuffer();
    }
}
