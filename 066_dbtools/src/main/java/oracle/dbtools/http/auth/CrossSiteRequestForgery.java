package oracle.dbtools.http.auth;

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

}
