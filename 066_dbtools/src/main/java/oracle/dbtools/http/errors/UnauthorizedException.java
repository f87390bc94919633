/*
 * Servlet response exception for status 401 that carries authentication challenges. Its service
 * adds one WWW-Authenticate header per challenge, rendered in the request's preferred locale, and
 * then hands the request to the inherited service.
 */
package oracle.dbtools.http.errors;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.locale.LocalePreference;
import oracle.dbtools.common.locale.LocalePreferences;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.plugin.api.security.AuthenticationChallenge;

public class UnauthorizedException extends ServletResponseException {

    /**
     * May be null or empty; in that case no WWW-Authenticate header is added.
     */
    private final AuthenticationChallenge[] challenges;

    private static final long serialVersionUID = -2831003863946413982L;

    public UnauthorizedException(Throwable cause, AuthenticationChallenge[] challenges, Reason... reasons) {
        super(401, cause, reasons);

        this.challenges = challenges;
    }

    @Override
    public boolean service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        HttpServletRequest req = (HttpServletRequest) request;
        HttpServletResponse resp = (HttpServletResponse) response;

        LocalePreference localePreference = LocalePreferences.INSTANCE.preference(req);
        if (!NullOrEmpty.nullOrEmpty(challenges)) {
            // Headers are added rather than set, so two challenges produce two separate
            // WWW-Authenticate headers, in array order.
            for (AuthenticationChallenge challenge : challenges) {
                String text = challenge.toString(localePreference);
                resp.addHeader(HttpHeader.WWW_AUTHENTICATE.text(), text);
            }
        }

        return super.service(request, response);
    }
}
