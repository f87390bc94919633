/*
 * A forbidden error for refused cross-origin requests. Its reason is tied to the "Origin" header
 * and passes the product abbreviation as the argument of the "CORSAccessDenied" message.
 */
package oracle.dbtools.http.cors;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.app.Version;
import oracle.dbtools.http.HttpMessages;
import oracle.dbtools.http.errors.ForbiddenException;
import oracle.dbtools.http.errors.Reason;

class CORSAccessForbiddenException extends ForbiddenException {

    private static final long serialVersionUID = 565612324928121257L;

    CORSAccessForbiddenException() {
        super(Reason.reason("Origin", new TranslatableMessage(HttpMessages.class, "CORSAccessDenied", "",
            new Object[]{Version.INSTANCE.getProductAbbreviation()})));
    }
}
