package oracle.dbtools.http.dispatch.hooks;

/**
 * Each constant is one below the previous, starting at Integer.MAX_VALUE - 1; a new hook needs a
 * distinct value to keep its place relative to these.
 */
public interface DispatchHookOrder {

  /**
   * Priority value for path validation hooks.
   */
  int PATH_VALIDATION = Integer.MAX_VALUE - 1;
  
  /**
   * Priority value for handling of the OPTIONS HTTP method.
   */
  int OPTIONS_METHOD = Integer.MAX_VALUE - 2;
  
  /**
   * Priority value for content type validation hooks.
   */
  int CONTENT_TYPE_VALIDATION = Integer.MAX_VALUE - 3;
  
  /**
   * Priority value for setting response headers.
   */
  int FRAME_OPTIONS = Integer.MAX_VALUE - 4;
  
  /**
   * Priority value for CORS request validation.
   */
  int CORS_VALIDATION = Integer.MAX_VALUE - 5;
  
  /**
   * Priority value for configuring authentication
   * requirements of mapped dispatchers.
   */
  int AUTHORIZATION_CONSTRAINTS = Integer.MAX_VALUE - 6;
  
  /**
   * Priority value for authorization.
   */
  int AUTHORIZATION = Integer.MAX_VALUE - 7;
  
  /**
   * Priority value for enhancing results
   * with pagination metadata.
   */
  int PAGINATION = Integer.MAX_VALUE - 8;
  
}
