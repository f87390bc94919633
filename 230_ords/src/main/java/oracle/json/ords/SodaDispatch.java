package oracle.json.ords;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathSyntaxPolicy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.ErrorResponseHandler;
import oracle.json.rest.ProtocolConstants;
import oracle.json.rest.RestMessage;
import oracle.json.web.RestRequest;

// wrapper class for http dispatch - puts URI to path templates
@Dispatches({@PathTemplate(value = "/soda/*",
  pathValidation = PathSyntaxPolicy.DO_NOT_CHECK,
  methods = { "GET", "POST", "PUT", "DELETE", "OPTIONS", "HEAD", "PATCH"}) })
@Provides(HttpServlet.class)
public class SodaDispatch extends HttpServlet implements ErrorResponseHandler {

  private static final long serialVersionUID = 1L;
  private final PathTemplates templates;
  private final java.sql.Connection conn;
  private final oracle.json.common.SharedServices shared;
  private static final String SERVICE_NAME = "soda";
  
  @Inject
  SodaDispatch(java.sql.Connection conn,
               PathTemplates templates,SodaShared ordsShared) {
    this.conn = conn;

    // the path templates identify the template that matched URI path to be dispatched to method
    this.templates = templates;
    
    // The services are read once, here, so SodaShared.startup must already have run; before it,
    // getSharedServices returns null.
    this.shared = ordsShared.getSharedServices();
  }

  @Override
  public void service(HttpServletRequest request,
                      HttpServletResponse response)
    throws java.io.IOException, ServletException {
 
    String matchPath = null;
    // if there is a match then there will be a * version of the path - the part matched via "*"
    PathTemplateMatch matched = templates.matchedTemplate(request);
    
    // look for * parameter - corresponds to matched part
    if (matched != null) {
      // The "*" entry holds the portion of the path after /soda/ that the wildcard matched, which
      // RestRequest then parses as the SODA resource path.
      matchPath = matched.parameters(false).get("*");
    }
    
    // The query string is appended only when a path was matched, e.g. a path plus "limit=10"
    // becomes path + "?limit=10"; with no match the null path is passed on unchanged.
    if (matchPath != null) {
      String queryString = request.getQueryString();
      if (queryString != null) matchPath += '?' + queryString;
    }
    
    // The cast needs the injected connection to be an OracleConnection.
    RestRequest hand = new RestRequest(shared, (oracle.jdbc.OracleConnection)conn, SERVICE_NAME, matchPath);
    
    hand.setServletContext(super.getServletConfig().getServletContext());
    hand.setEncoding(request.getCharacterEncoding());

    // The HTTP verb name is mapped to the protocol's numeric method code so RestRequest can choose
    // the operation.
    hand.runRequest(request, response, ProtocolConstants.methodNameToCode(request.getMethod()));
  }

  /**
   * Handles various http errors (401, 500, 503).
   */
  public boolean onError(HttpServletRequest request, HttpServletResponse response, int statusCode, java.lang.Throwable cause)
    throws java.io.IOException {

    // Writing a JSON body is only possible before the response is committed; returning true tells
    // the caller this error is handled.
    if (401 == statusCode && !response.isCommitted()) {
      RestRequest.sendJsonError(statusCode, RestMessage.RR_NOT_AUTHORIZED.get(), response);
      return true;
    } else if (500 == statusCode && !response.isCommitted()) {
      RestRequest.sendJsonError(statusCode, RestMessage.RR_INTERNAL_SERVER_ERROR.get(), response);
      return true;
    } else if (503 == statusCode && !response.isCommitted()) {
      RestRequest.sendJsonError(statusCode, RestMessage.RR_SERVICE_UNAVAILABLE.get(), response);
      return true;
    } else {
      // Other status codes, or a response already committed, are left to the caller's default
      // error handling.
      return false;
    }
  }
}
