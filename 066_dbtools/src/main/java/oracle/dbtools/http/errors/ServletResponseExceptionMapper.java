/*
 * Converts any Throwable into a ServletResponseException so that the renderers deal only with a
 * status and reasons. It also reports when an error may point to a stale mapping: a 503 status or
 * any connection pool failure.
 */
package oracle.dbtools.http.errors;

import java.net.HttpURLConnection;

import oracle.dbtools.common.TranslatableException;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.http.HttpMessages;

public class ServletResponseExceptionMapper {
    
    /**
     * True for a ServletResponseException with status 503 or for any ConnectionPoolException, and
     * false for everything else.
     */
    public boolean mayIndicateStaleMapping( Throwable t ) {
        if (t instanceof ServletResponseException) {
            int status = ((ServletResponseException)t).statusCode();
            
            return HttpURLConnection.HTTP_UNAVAILABLE == status;
        } else if (t instanceof ConnectionPoolException) {
            return true;
        }
        return false;
    }
    
    /**
     * The checks run in order: a ServletResponseException is returned as is, and a pool failure
     * becomes a service-unavailable error with target pool. A translatable exception becomes an
     * internal error with its own message. Any other throwable becomes an internal error with the
     * UnexpectedError message and t.getMessage() as its argument, and with target error.
     */
    public ServletResponseException mapError( Throwable t ) {
        if (t instanceof ServletResponseException) {
            return (ServletResponseException) t;
        } else if (t instanceof ConnectionPoolException) {
            ConnectionPoolException e = (ConnectionPoolException) t; 
            return new ServiceUnavailableException(t, Reason.reason("pool", e.getTranslatableMessage()));
        } else if (t instanceof TranslatableException) {
            Reason reason = Reason.reason("error", ((TranslatableException)t).getTranslatableMessage());
            return new InternalServerException(t, reason);
        } else {
            Reason reason = Reason.reason("error", new TranslatableMessage(HttpMessages.class, "UnexpectedError", "", t.getMessage()));
            return new InternalServerException(t, reason);
        }
    }
    
}
