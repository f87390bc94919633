/*
 * Replaces a servlet response that is not yet committed with an HTML error page, keeping its
 * status code and headers. service reads the status, the headers, the URI and sign-in support from
 * the current request and response, then resets the response. It fills a locale-specific error
 * template with the status, its message, an unauthorized section and a debug section built from
 * the stored trace. Finally it adds the saved headers back and writes and flushes the page.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.locale.LocalePreference;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Renders a servlet response into an HTML error page.
 * 
 */
public class StatusResponseRenderer extends ResponseRendererBase {

    /**
     * Trace text passed to the debug section of every page this renderer writes.
     */
    private final String trace;

    StatusResponseRenderer(Log log, Configuration conf, String trace) {
        super(log, conf);

        this.trace = trace;
    }

    @Override
    public boolean service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;

        // Once committed, the status and headers can no longer change, so a page is written only
        // before that; either way the method reports true.
        if (!response.isCommitted()) {
            boolean supportsSignIn = supportsSignIn(request);

            // Status, headers and URI are captured first because reset on the next step clears the
            // status and headers.
            int status = status(response);
            EntityHeaders headers = headers(response);
            UriRequest uri = uriRequest(request, response);

            response.reset();
            LocalePreference localePreference = LocalePreferences.INSTANCE.preference(request);
            Template errorTemplate = errorTemplate(status, localePreference);
            response.setContentType(HTML.mediaType());
            response.setStatus(status);
            String unauthorizedHtml = unauthorized(localePreference, uri, status, supportsSignIn);
            // The reasons slot in the template below is always filled with an empty string.
            String debugHtml = debug(localePreference, trace, null);
            String html = errorTemplate.encode(/* @formatter:off */
                "statusCode", Integer.toString(status),
                "statusMessage", HttpStatusCode.message(status),
                "reasons", "",
                "unauthorized", unauthorizedHtml,
                "debug", debugHtml);
            /* @formatter:on */

            for (String header : headers.headerNames()) {
                // Each saved header is added back with every one of its values, so headers with
                // several values survive the reset.
                for (String value : headers.values(header)) {
                    response.addHeader(header, value);
                }
            }

            writeHtml(html, response);
            // Flushing commits the response, so nothing after this point can replace the page.
            response.flushBuffer();
        }

        return true; // Means done.
    }

    private EntityHeaders headers(HttpServletResponse response) {
        EntityHeaders.Builder headers = Entities.headers();

        // Only a ServletResponseState exposes the headers already set; any other response yields
        // an empty header set.
        if (response instanceof ServletResponseState) {
            ServletResponseState state = (ServletResponseState) response;
            for (String header : state.getHeaderNames()) {
                for (String value : state.getHeaders(header)) {
                    headers.add(header, value);
                }
            }
        }

        return headers.build();
    }

    private int status(HttpServletResponse response) {
        return ((ServletResponseState) response).getStatus();
    }
}
