package oracle.dbtools.http.auth;

import javax.servlet.http.HttpServletRequest;

/**
 * Names shared by code that issues CSRF tokens and code that checks them.
 */
public interface CrossSiteRequestForgery {

  /**
   * The name of the request attribute containing the valid CSRF token.
   */
  public static final String CSRF_TOKEN_ATTRIBUTE = "__csrf_token__";
  
    /**
     * The field name for the CSRF token submitted with a request.
     */
    public static final String CSRF_TOKEN_FIELD = "csrf-token";

    /**
     * The valid CSRF token of the request's session ({@link #CSRF_TOKEN_ATTRIBUTE}), empty where it has none.
     */
    static String sessionCSRFToken(final HttpServletRequest request) {
        final Object token = request.getAttribute(CSRF_TOKEN_ATTRIBUTE);
        return token == null ? "" : token.toString();
    }

}
