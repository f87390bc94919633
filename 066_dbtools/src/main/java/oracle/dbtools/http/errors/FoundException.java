/*
 * Signals a 302 redirect that carries the location and a cause. service lets the base class handle
 * the response first, then sets the Location header.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.HttpHeader;

/**
 * Found (302): the response redirects to its location, for the reason given.
 */
public class FoundException extends ServletResponseException {
    public FoundException(String location, Throwable cause) {
        super(HttpURLConnection.HTTP_MOVED_TEMP, cause);
        this.location = location;
    }

    public String location() {
        return location;
    }

    @Override
    public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        // The base class runs first, then the Location header is set. The base's answer on whether
        // it wrote a body is returned unchanged.
        final boolean hasBody = super.service(request, response);
        ((HttpServletResponse) response).setHeader(HttpHeader.LOCATION.text(), location);
        return hasBody;
    }

    private final String location;
    private static final long serialVersionUID = 1L;
}
