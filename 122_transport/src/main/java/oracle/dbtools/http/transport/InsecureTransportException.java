package oracle.dbtools.http.transport;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.Reason;

/**
 * A subclass of {@link ForbiddenException} supplying a reason indicating an insecure transport.
 */
class InsecureTransportException extends ForbiddenException {
    private static final long serialVersionUID = -3165857341689773741L;
    
    InsecureTransportException() {
        // The reason is reported against the URL; the message takes an empty first argument
        // followed by the HTTPS and HTTP scheme names.
        super( Reason.reason( "URL" , //$NON-NLS-1$
                new TranslatableMessage(HttpMessages.class, "InsecureTransport", "", "HTTPS", "HTTP")   //$NON-NLS-1$  //$NON-NLS-2$
               ) ); 
    }
}
