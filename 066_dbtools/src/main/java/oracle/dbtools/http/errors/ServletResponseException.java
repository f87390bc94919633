/*
 * An unchecked exception that carries an HTTP status and a list of reasons, and can apply itself
 * to a servlet response. Its service method adds a single error reason header built from every
 * reason that has a target, sets the status and returns false. Returning false leaves the body to
 * the caller, such as ErrorPageRenderer.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.HttpHeaderValue;
import oracle.dbtools.common.locale.LocalePreference;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.CustomHttpHeader;
import oracle.dbtools.http.servlet.HasServletResponse;

public class ServletResponseException extends RuntimeException implements HasServletResponse {

    /**
     * Creates the exception with no cause, wrapping the reasons array as an Iterable.
     */
    public ServletResponseException( int statusCode, Reason... reasons ) {
        this(statusCode, null, Iterables.iterable( reasons ));
    }
    
    /**
     * The reasons are kept as passed and are iterated again on each call to service.
     */
    public ServletResponseException( int statusCode, Throwable cause, Iterable<Reason> reasons ) {
        super(cause);
        this.statusCode = statusCode;
        this.reasons = reasons;
    }

    public ServletResponseException( int statusCode, Throwable cause, Reason... reasons ) {
        this(statusCode, cause, Iterables.iterable( reasons ));
    }

    public Iterable<Reason> reasons() {
        return reasons;
    }

    @Override
    public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;

        LocalePreference localePreference = LocalePreferences.INSTANCE.preference( req );
        
        // Report each reason with a target as error/error_description parameters of the error reason header
        Iterator<Reason> reasons = reasons().iterator();
        // The header is added only when there is at least one reason.
        if (reasons.hasNext()) {
            List<HttpHeaderValue> allErrors = new ArrayList<HttpHeaderValue>();
            while (reasons.hasNext()) {
                HttpHeaderValue.Builder errors = HttpHeaderValue.builder();
                Reason reason = reasons.next();
                String error = reason.target();
                // Reasons with a null or empty target are skipped. For example, target pool with
                // description D gives error=pool plus an extended error_description parameter
                // holding D, and several values are joined with ", ".
                if (!NullOrEmpty.nullOrEmpty(error)) {
                    errors.parameter("error", error);
                    String description = reason.toString(localePreference);
                    if (!NullOrEmpty.nullOrEmpty(description)) {
                        errors.extendedParameter("error_description", description);    
                    }
                    allErrors.add(errors.build());
                }
            }
            resp.addHeader(CustomHttpHeader.ERROR_REASON.text(), Iterables.join(allErrors, ", "));
        }
        
        // The status is set after the header, on a response that ErrorPageRenderer has already
        // reset.
        resp.setStatus(statusCode);
        
        return false;
    }
    
    public int statusCode() {
        return statusCode;
    }
    
    @Override
    public String toString() {
        // Prints the class name, the status and the reasons Iterable's own toString.
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getSimpleName());
        builder.append(" [statusCode=");
        builder.append(statusCode);
        builder.append(", reasons=");
        builder.append(reasons);
        builder.append("]");
        return builder.toString();
    }

    private static final long   serialVersionUID = 8617391782908921485L;
    private final Iterable<Reason> reasons;
    private final int     statusCode;
    
}
