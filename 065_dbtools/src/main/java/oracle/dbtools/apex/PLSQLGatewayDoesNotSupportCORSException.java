/*
 * Builds a forbidden error for a cross-origin request the PL/SQL gateway rejects, attaching a
 * reason that names both the request's origin and the server's own.
 */
package oracle.dbtools.apex;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.app.Version;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;

/**
 * Thrown when plsql gateway does not support the origin of the request.
 */
public class PLSQLGatewayDoesNotSupportCORSException extends ForbiddenException {

    private static final long serialVersionUID = 3633228326926353427L;

    public PLSQLGatewayDoesNotSupportCORSException(ServletRequest request, ForbiddenException e) {
        super(e, new Reason[] {reason(request)});
    }

    /**
     * Creates one Reason keyed "Origin" with message ModApex.2, filled with the Origin header, the
     * origin derived from the request URI, and the product abbreviation; the cast requires an HTTP
     * request.
     */
    private static Reason reason(ServletRequest request) {
        final HttpServletRequest req = (HttpServletRequest) request;
        final UriRequest uri = UriRequest.uriRequest(req);
        final String requestOrigin = req.getHeader("Origin");
        final String serverOrigin = uri.getOrigin();

        return Reason.reason(
                "Origin",
                new TranslatableMessage(
                        HttpMessages.class, 
                        "ModApex.2", 
                        "", 
                        new Object[] {requestOrigin, serverOrigin, Version.INSTANCE.getProductAbbreviation()})
                );
    }
}
