/*
 * Signals a 405 answer. When serviced, it adds an Allow header listing the permitted methods after
 * the base class has handled the response.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.HttpHeader;

/**
 * Answers 405 Method Not Allowed, listing the methods the resource allows.
 */
public class MethodNotAllowedException extends ServletResponseException {
    /**
     * Wraps the varargs as an Iterable, so both constructors fill the same field.
     */
    public MethodNotAllowedException(String... allowedMethods) {
        this(Iterables.iterable(allowedMethods));
    }

    public MethodNotAllowedException(Iterable<String> allowedMethods) {
        super(HttpURLConnection.HTTP_BAD_METHOD);
        this.allowedMethods = allowedMethods;
    }

    public Iterable<String> allowedMethods() {
        return allowedMethods;
    }

    @Override
    public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        // The Allow value joins the methods with a comma and a space: GET and POST give "GET,
        // POST". The base's answer on whether it wrote a body is returned as is.
        final boolean hasBody = super.service(request, response);
        ((HttpServletResponse) response).setHeader(HttpHeader.ALLOW.text(), Iterables.join(allowedMethods, ", "));
        return hasBody;
    }

    private final Iterable<String> allowedMethods;
    private static final long serialVersionUID = 1L;
}
