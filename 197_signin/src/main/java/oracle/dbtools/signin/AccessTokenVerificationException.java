/*
 * Turns a failed access-token check into an OAuth-style JSON error. The exception carries an HTTP
 * status and an error code, and when the servlet layer asks it to service the request it writes
 * the error body and then hands over to the superclass.
 */
package oracle.dbtools.signin;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.data.common.TranslatableMessage;
import oracle.dbtools.http.errors.ServletResponseException;

/**
 * Represents an error verifying an access token the user has supplied.
 */
class AccessTokenVerificationException extends ServletResponseException {

    /**
     * Always the INVALID_AUTH_CODE message, whatever the error code; it is sent as
     * error_description.
     */
    private final TranslatableMessage description;

    private final Error error;

    private static final long serialVersionUID = -301837866570026570L;

    public AccessTokenVerificationException() {
        // Default used when a bearer token is absent or malformed: status 401 with the
        // invalid_token code.
        this(401, Error.INVALID_TOKEN);
    }

    AccessTokenVerificationException(int statusCode, Error error) {
        super(statusCode);
        this.error = error;
        this.description = new TranslatableMessage(SignInMessages.class, "INVALID_AUTH_CODE", "");
    }

    /**
     * Overrides the default service method to generate a JSON response suitable
     * for the OAuth protocol.
     */
    @Override
    public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        HttpServletResponse resp = (HttpServletResponse) response;
        JSONResponse json = new JSONResponse(resp);
        // The enum name lowercased gives the OAuth code, e.g. INVALID_TOKEN becomes invalid_token.
        // The body is written before the superclass handling runs, and true is returned whatever
        // that handling returns.
        json.write("error", error.toString().toLowerCase(), "error_description", description);
        super.service(request, response);
        return true;
    }

    enum Error {
        INVALID_TOKEN
    }

}
