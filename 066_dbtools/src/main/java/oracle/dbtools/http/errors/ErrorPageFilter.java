/*
 * Runs the rest of the filter chain inside a try block and makes sure every request ends with a
 * finished response, whether the chain returns or throws. The dispatch is timed through the
 * request-scoped ExecutionTimers. On a normal return, StatusResponseRenderer writes a body when
 * the response state reports one is required, and otherwise the buffer is flushed. On any
 * Throwable, the error may first be replaced by a trailing-slash redirect. It is then logged at a
 * level chosen from its HTTP status and rendered by ErrorPageRenderer, with the request's
 * FINE-level log records passed in as the debug trace.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.sql.SQLException;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.inject.Inject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.di.Services;
import oracle.dbtools.common.errors.SQLExceptions;
import oracle.dbtools.common.errors.ServiceUnavailableError;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.logging.JDKLogFormatter;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.common.timing.ExecutionTiming;
import oracle.dbtools.common.timing.TimingPoints;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.entrypoint.RequestLog;
import oracle.dbtools.http.filters.FilterChainImpl;
import oracle.dbtools.http.filters.HttpFilter;
import oracle.dbtools.http.forwarding.TrailingSlashes;
import oracle.dbtools.http.servlet.HasServletResponse;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.plugin.api.conf.Configuration;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Priority(ring = 0, value = Integer.MAX_VALUE)
@Provides(Filter.class)
public class ErrorPageFilter extends HttpFilter {
    
    private final Configuration conf;
    private final Log           log;
    /**
     * Used only to turn an error status into a redirect when a trailing slash is missing from the
     * request path.
     */
    private final TrailingSlashes trailingSlashes;
    
    @Inject
    ErrorPageFilter( Log log, Configuration conf, TrailingSlashes trailingSlashes ) {
        this.log = log;
        this.conf = conf;
        this.trailingSlashes = trailingSlashes;
    }
    
    /**
     * Server errors are logged as severe, except the max-sessions case, which is only a warning.
     */
    void logServerError(Throwable t) {
        if (isMaxSessionsExceeded(t))
            log.warning(t);
        else
            log.severe(t);
    }

    @Override
    protected void doFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException, ServletException {
        // Both the timers and the per-request log below are acquired from this request-scoped
        // Services.
        Services services = requestScope( request );
            
        // Verify missing trailing slashes even when errors occurred during dispatch
        FilterChain beforeDispatch = ( (FilterChainImpl) chain ).duplicate();
            
        ExecutionTimers timers = services.acquire( ExecutionTimers.class );
        RequestLog requestLog = services.acquire( RequestLog.class );            
        try {
            // The timer is stopped in finally, so the time is recorded even when the chain throws;
            // the throwable then reaches the outer catch.
            ExecutionTiming timer = timers.timer( TimingPoints.request( request ) ).start();
            try {
                chain.doFilter( request, response );    
            } finally {
                timer.stop();
            }
            
            // Prepare custom response for response status codes with missing bodies
            String trace = trace( requestLog );
            
            // Only a response wrapped in ServletResponseState can report that a status was set
            // without any body; a plain response is just flushed.
            if ( response instanceof ServletResponseState && ( (ServletResponseState) response ).requiresResponseBody()) {
                HasServletResponse renderer = new StatusResponseRenderer(log, conf, trace);
                renderer.service(request, response);
            } else {
                // Flushing commits whatever the chain buffered, so no later code can change the
                // status or headers.
                response.flushBuffer();
            }
        } catch ( Throwable t ) {     
            // The pre-dispatch copy is passed instead of chain, because doFilter has already run
            // chain; the check can then re-dispatch from the start.
            Throwable error = checkForMissingTrailingSlash(request, beforeDispatch, t);
            // The trace is built after the failure, so it holds the log records up to and
            // including the error.
            String trace = trace( requestLog );
            // The possibly replaced error is logged, so a redirect substitute is logged by its own
            // status and not by the original one.
            log( error );
            HasServletResponse renderer = new ErrorPageRenderer(log, conf, trace, error);
            renderer.service(request, response);
        } 
    }
    
    /**
     * Returns t unchanged unless it is a ServletResponseException and trailingSlashes finds a
     * location for its status; only then does a MovedPermanentlyException for that location
     * replace it.
     */
    private Throwable checkForMissingTrailingSlash(HttpServletRequest request, FilterChain chain, Throwable t) {
        Throwable error = t;

        if ( t instanceof ServletResponseException ) {
            int status = ( (ServletResponseException) t ).statusCode();
            
            String location = trailingSlashes.checkForMissingTrailingSlash(request, chain, status);
            if (location != null) {
                error = new MovedPermanentlyException(location);
            }
        }
        return error;
    }

    /**
     * Compared with the vendor error code of a SQLException cause.
     */
    private static final int MAX_SESSIONS_EXCEEDED = 18;
    /**
     * True in three cases: a ServiceUnavailableException caused by a pool error of
     * MAX_SESSIONS_EXCEEDED, the same exception caused by a SQLException whose code equals the
     * constant above, or a bare pool exception with that error.
     */
    private boolean isMaxSessionsExceeded(Throwable t) {
        if (t instanceof ServiceUnavailableException) {
            ServiceUnavailableException e = (ServiceUnavailableException)t;
            Throwable cause = e.getCause();
            if (cause instanceof ConnectionPoolException) {
                ConnectionPoolException cpe = (ConnectionPoolException)cause;
                if (cpe.error() == ServiceUnavailableError.MAX_SESSIONS_EXCEEDED) {
                    return true;
                }
            } else if (cause instanceof SQLException) {
                SQLException se = (SQLException) cause;
                int errorCode = SQLExceptions.getErrorCode(se);
                return MAX_SESSIONS_EXCEEDED == errorCode;
            }
        } else if (t instanceof ConnectionPoolException) {
            ConnectionPoolException cpe = (ConnectionPoolException)t;
            if (cpe.error() == ServiceUnavailableError.MAX_SESSIONS_EXCEEDED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 5xx statuses and any throwable that is not a ServletResponseException go to logServerError.
     * A 404 is logged at finest and any other 4xx at fine, so a 403 is logged at fine. All
     * remaining statuses, such as redirects, are logged at finest.
     */
    private void log( Throwable t ) {
        if ( t instanceof ServletResponseException ) {
            int statusCode = ( (ServletResponseException) t ).statusCode();
            
            if ( HttpStatusCode.isServerError(statusCode) ) {
                logServerError( t );
            } else if (HttpStatusCode.isClientError(statusCode)) {
                switch (statusCode) {
                    case HttpURLConnection.HTTP_NOT_FOUND:
                        log.finest(t);
                        break;
                    default:
                        log.fine(t);
                        break;
                }
            } else {
                log.finest(t);
            }
        } else {
            logServerError(t);
        }
    }
    
    /**
     * Formats each record that requestLog returns for Level.FINE with the shared formatter and
     * joins them with nothing between; with no records the result is an empty string.
     */
    private String trace( RequestLog requestLog ) {
        final Level filterLevel = Level.FINE;
        Iterable<LogRecord> logs = requestLog.logs( filterLevel );
        StringBuilder b = new StringBuilder();
        for (LogRecord lr: logs) {
            b.append(LOG_FORMATTER.format(lr));            
        }
        return b.toString();
    }
    
    /**
     * One shared, stateless formatter built with hideAll and used for every trace.
     */
    private static final Formatter LOG_FORMATTER = new JDKLogFormatter.Builder()
            .hideAll()
            .build();
    
    static final String DEBUG_PRINTDEBUGTOSCREEN = "debug.printDebugToScreen";
    
}
