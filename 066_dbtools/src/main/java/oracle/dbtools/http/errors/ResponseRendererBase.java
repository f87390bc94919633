/*
 * Holds the helpers shared by the error renderers: reading the tracing switch and the external
 * error folder from configuration, and loading bundled templates from the classpath. It also
 * builds the debug and sign-in HTML fragments and writes HTML bodies with an exact byte length. An
 * external page for the status and locale, if one exists, takes precedence over the bundled
 * error.html.
 */
package oracle.dbtools.http.errors;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.crypto.CryptoKeys;
import oracle.dbtools.common.TranslatableExceptionBase;
import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.locale.LocalePreference;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.util.Throwables;
import oracle.dbtools.common.util.URLEncoding;
import oracle.dbtools.http.ContentType;
import oracle.dbtools.http.servlet.HasServletResponse;
import oracle.dbtools.http.servlet.HttpRequests;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.logging.Log;

abstract class ResponseRendererBase implements HasServletResponse {

    /**
     * Convenience constructor that derives the tracing switch and the external folder from
     * configuration.
     */
    protected ResponseRendererBase(Log log, Configuration conf) {
        this(log, tracingStatus(conf), externalErrorFolder(log, conf));
    }
    
    protected ResponseRendererBase(Log log,
            TracingStatus tracing, 
            File externalErrorsFolder) {
        this.log = log;
        this.tracing = tracing;
        // The folder may be null when no external path is configured.
        this.externalErrorPages = new ExternalErrorPages(log, externalErrorsFolder);
    }
    
    protected String escapeHtml(String text) {
        return Text.escapeHtml(text);
    }
    
    /**
     * Returns an empty string unless tracing is enabled. When it is enabled, the trace log and the
     * stack trace are both HTML-escaped before being placed into debug.html, and a null error
     * gives an empty stack trace.
     */
    protected String debug(LocalePreference localePreference, String traceLog, Throwable error) throws IOException {
        if (TracingStatus.ENABLED == tracing) {
            Template debugTemplate = debugTemplate(localePreference);
            String stackTrace = (error == null ? "" : escapeHtml(Throwables.stackTrace(error)));
            String html = debugTemplate.encode(
                    LOG, escapeHtml(traceLog),
                    STACK_TRACE, stackTrace
                    );    
            return html;
        }
        return "";
    }
    
    /**
     * The external page for the status and locale is tried first; the bundled error.html is used
     * only when that lookup returns null.
     */
    protected Template errorTemplate( int status, LocalePreference localePreference ) throws IOException {
        Template template = externalErrorPages.template(status, localePreference);
        if (template==null)
            template = template( "error.html" );
        return template;
    }
    
    /**
     * Sign-in is offered only when CryptoKeys can be acquired from the request's services. Any
     * failure, including a request with no service scope, counts as no support.
     */
    protected boolean supportsSignIn(HttpServletRequest request) {
        try {
            Services scope = REQUESTS.services(request);
            scope.acquire(CryptoKeys.class);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
    
    /**
     * The relative path is resolved against the package of the runtime class, and the stream is
     * closed in finally even when reading or parsing fails.
     */
    protected Template template(String path) throws IOException {
        InputStream in = null;
        try {
            in = this.getClass().getResourceAsStream(path);
            String text = StreamCopy.string(in);
            Template template = new Template(text);                    
            return template;
        } finally {
            Closeables.close(in);
        }
    }

    /**
     * Builds the sign-in link only for a 401 when sign-in is supported, and returns an empty
     * string otherwise. The r parameter carries the path info without its leading slash. For
     * example, path info /a/b with query x=1 gives the encoded a/b, then the encoded ?, then the
     * encoded x=1.
     */
    protected String unauthorized(LocalePreference localePreference, UriRequest uri, int status, boolean supportsSignIn) throws IOException {
        if (HttpURLConnection.HTTP_UNAUTHORIZED == status && supportsSignIn) {
            Template unauthorized = template("unauthorized.html");
            
            StringBuilder redirect = new StringBuilder();
            redirect.append(uri.resolveLocation("^/sign-in/"));
            redirect.append("?r=");
            String path = uri.getPathInfo();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            redirect.append(URLEncoding.encode(path));
            String queryString = uri.getQueryString();
            if (queryString!=null) {
                // The question mark is encoded so that the original query stays inside the r value
                // and does not start a new query string.
                redirect.append(URLEncoding.encode("?"));
                redirect.append(URLEncoding.encode(queryString));
            }
            
            return unauthorized.encode("redirect", redirect.toString());
        } else {
            return "";
        } 
    }
    
    /**
     * When the response is a ServletResponseState carrying an X-APEX-CONTEXT-PATH header, that
     * value replaces the request's context path, so the sign-in redirect resolves against it.
     */
    protected UriRequest uriRequest(ServletRequest req, ServletResponse resp) {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) resp;

        UriRequest uri = UriRequest.uriRequest(request);
        if (response instanceof ServletResponseState) {
            ServletResponseState state = (ServletResponseState) response;
            String contextPath = state.getHeader("X-APEX-CONTEXT-PATH");

            if (contextPath != null) {
                uri = uri.modify().contextPath(contextPath).build();
            }
        }

        return uri;
    }

    /**
     * The content length is taken from the encoded byte count and not from the string length, so
     * it is correct for multibyte characters.
     */
    protected void writeHtml(String html, HttpServletResponse response) throws IOException {
        byte[] bytes = Text.getBytes( html );
        response.setContentType(HTML.mediaType());
        response.setContentLength(bytes.length);
        response.getOutputStream().write(bytes);
    }
    
    private Template debugTemplate(LocalePreference localePreference) throws IOException {
        return template("debug.html");
    }
    
    /**
     * Returns null when no path is configured or when Files.file throws; such a failure is logged
     * and not propagated.
     */
    protected static File externalErrorFolder( Log log, Configuration conf ) {
        String text = conf.get(ERROR_EXTERNAL_PATH);
        File folder = null;
        try {
            if (!NullOrEmpty.nullOrEmpty(text)) {
                folder = Files.file(text);
            }
        } catch (Throwable t) {
            log.severe("Could not configure external path: " + text);
            log.severe(t);            
        }
        return folder;
    }
    
    /**
     * Defaults to "false". A value that PrimitiveTypes rejects with a TranslatableExceptionBase
     * leaves tracing disabled.
     */
    protected static TracingStatus tracingStatus(Configuration conf) {
        TracingStatus tracing = TracingStatus.DISABLED;
        try {
            String text = conf.get(DEBUG_PRINTDEBUGTOSCREEN, "false");
            Boolean enabled = PrimitiveTypes.valueOf(text, Boolean.class);
            if (enabled) {
                tracing = TracingStatus.ENABLED;
            }
        } catch (TranslatableExceptionBase e) {
            tracing = TracingStatus.DISABLED;
        }
        return tracing;
    }
    
    protected final Log          log;
    protected final TracingStatus  tracing;
    private final ExternalErrorPages externalErrorPages;

    protected static final ContentType HTML = ContentType.contentType("text/html");
    /**
     * This and the following names are the placeholders filled in the error, debug and reason
     * templates.
     */
    protected static final String REASONS = "reasons";
    protected static final String STATUS_CODE = "statusCode";
    protected static final String STATUS_MESSAGE = "statusMessage";
    protected static final String UNAUTHORIZED = "unauthorized";

    /**
     * Configuration key that turns on the debug section of error pages.
     */
    private static final String DEBUG_PRINTDEBUGTOSCREEN = "debug.printDebugToScreen";
    /**
     * Configuration key naming the folder of external error templates.
     */
    private static final String ERROR_EXTERNAL_PATH = "error.externalPath";
    private static final String LOG = "log";

    protected static final String DEBUG = "debug";
    private static final ServletRequests REQUESTS = new ServletRequests(new HttpRequests());
    private static final String STACK_TRACE = "stackTrace";
}
