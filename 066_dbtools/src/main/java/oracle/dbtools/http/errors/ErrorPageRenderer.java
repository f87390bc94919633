/*
 * Builds the HTTP error response for a single throwable, which the constructor maps to a
 * ServletResponseException. service resets the response and lets that exception set the status and
 * error reason header. When the exception writes no body of its own, service renders an HTML page
 * for the status: an external template if one matches, else the bundled error.html. The page is
 * filled with the status, escaped reasons, an optional sign-in link and optional debug output.
 */
package oracle.dbtools.http.errors;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.locale.LocalePreference;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

public class ErrorPageRenderer extends ResponseRendererBase {

    /**
     * Reads the tracing switch and the external error folder from configuration, then delegates to
     * the full constructor.
     */
    public ErrorPageRenderer(Log log, Configuration conf, String trace, Throwable error) {
        this(log, tracingStatus(conf), externalErrorFolder(log, conf), trace, error);
    }
    
    public ErrorPageRenderer(Log log,
                             TracingStatus tracingStatus, 
                             File externalErrorsFolder,
                             String trace, 
                             Throwable error) {
        super(log, tracingStatus, externalErrorsFolder);
        this.trace = trace;
        // Every throwable is normalised here, so service works only with a status code and
        // reasons.
        this.error = ERROR_MAPPER.mapError(error);
    }
    
    @Override
    public boolean service(ServletRequest req, ServletResponse resp) throws ServletException, IOException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;
        
        String method = request.getMethod();
        
        // A committed response can no longer be reset, so the error is logged and rethrown as a
        // ServletException instead of being rendered.
        if (response.isCommitted() && error != null) {
            log.severe("Could not generate servlet response from: " + error + " because response was already committed");                
            log.severe(error);
            throw new ServletException(error);
        }
        
        // Sign-in support and the URI are read before reset, because uriRequest reads a
        // context-path header from the response, and reset clears headers.
        boolean supportsSignIn = supportsSignIn(request);
        int status = error.statusCode();
        
        UriRequest uri = uriRequest(request, response);
        
        // Clears any partial body, headers and status left by the failed dispatch before the error
        // response is written.
        response.reset();
        
        // When the exception reports that it has written its own body, no page is rendered and the
        // response is only flushed.
        boolean hasBody = error.service(request, response);
        
        if(!hasBody) {
        
            // HEAD and OPTIONS responses get an explicit zero content length and never a page.
            if (HttpMethod.HEAD.equals(method) ||
                HttpMethod.OPTIONS.equals(method)) {
                response.setContentLength(0);
                
            } else {
            
                LocalePreference localePreference = LocalePreferences.INSTANCE.preference(request);
                Template errorTemplate = errorTemplate(status, localePreference);
                
                // A status for which HttpStatusCode.hasBody is false, or a missing template,
                // leaves the response without a body.
                if (HttpStatusCode.hasBody(status) && errorTemplate != null) {
                    response.setContentType(ResponseRendererBase.HTML.mediaType());
                    
                    String reasonsHtml = reasons(localePreference, error.reasons());
                    String unauthorizedHtml = unauthorized(localePreference, uri, status, supportsSignIn);
                    String debugHtml = debug(localePreference, trace, error);
                    
                    // The template placeholders are filled by name: statusCode, statusMessage,
                    // reasons, unauthorized and debug.
                    String html = errorTemplate.encode(STATUS_CODE, Integer.toString(status),
                            STATUS_MESSAGE, HttpStatusCode.message(status),
                            REASONS, reasonsHtml,
                            UNAUTHORIZED, unauthorizedHtml,
                            DEBUG, debugHtml
                    );
    
                    writeHtml(html, response);
                }
            }
        }
        
        // Flushing commits the response even when no body was written, so the status and headers
        // are sent.
        response.flushBuffer();
        
        return true;
    }
    
    /**
     * Renders each reason through reason.html, with its target and its localized text both
     * HTML-escaped. An empty reasons list yields an empty string.
     */
    private String reasons(LocalePreference localePreference, Iterable<Reason> reasons) throws IOException {
        Template reasonTemplate = reasonTemplate(localePreference);
        
        StringBuilder reasonsText = new StringBuilder();
        for(Reason reason : reasons) {
            reasonsText.append(reasonTemplate.encode(
                    "target", escapeHtml(reason.target()),
                    "reason", escapeHtml(reason.toString(localePreference))
            ));
        }
        String reasonsHtml = reasonsText.toString();
        
        return reasonsHtml;
    }

    /**
     * Always loads the bundled reason.html, found relative to this class's package.
     */
    private Template reasonTemplate(LocalePreference localePreference) throws IOException {
        return template("reason.html");
    }
    
    /**
     * A single static mapper shared by all renderers; it keeps no state between calls.
     */
    private static final ServletResponseExceptionMapper  ERROR_MAPPER = new ServletResponseExceptionMapper();
    private final ServletResponseException               error;
    private final String                                 trace;

    
}
