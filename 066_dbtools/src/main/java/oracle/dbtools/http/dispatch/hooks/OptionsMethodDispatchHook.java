/*
 * Answers OPTIONS requests itself when the dispatch score can report the allowed methods, so the
 * mapped dispatcher never runs. It writes an Allow header listing those methods with an empty body
 * and returns null to stop the hook chain. Other methods, and OPTIONS requests whose score lacks
 * allowed-method information, pass through unchanged.
 */
package oracle.dbtools.http.dispatch.hooks;

import static oracle.dbtools.common.util.Iterables.iterable;
import static oracle.dbtools.common.util.Iterables.join;
import static oracle.dbtools.common.util.NullOrEmpty.nullOrEmpty;
import static oracle.dbtools.http.HttpHeader.ALLOW;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.HttpMethod;
import oracle.dbtools.http.dispatch.AllowedMethodsScore;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.di.annotations.Priority;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Hook for handling OPTIONS requests.
 */
@Provides @Priority(DispatchHookOrder.OPTIONS_METHOD) 
public class OptionsMethodDispatchHook extends DispatchHookBase implements DispatchHook {

  @Override
  public HttpServletRequest before(
    Servlet servlet,
    HttpServletRequest request,
    HttpServletResponse response)
    throws ServletResponseException, IOException {
    
    DispatchScore score = score(request);
    if (isOptionsMethod(score,request)) {
      doOptions(score,request,response);
      // Null tells the chain the response is complete and no further hooks or dispatcher should
      // run.
      return null;
    }
    return request;
  }
  
  private void doOptions(
    DispatchScore score,
    HttpServletRequest request,
    HttpServletResponse response) {
    // The cast relies on isOptionsMethod having already confirmed that the score is an
    // AllowedMethodsScore.
    AllowedMethodsScore allowed = (AllowedMethodsScore) score;
    Iterable<String> allowedMethods = iterable(allowed.allowedMethods());
    // With no allowed methods, no Allow header is written and the request fails with method not
    // allowed, carrying the empty list.
    if (nullOrEmpty(allowedMethods)) {
      throw new MethodNotAllowedException(allowedMethods);
    }
    // For example, allowed methods GET and POST produce the header value "GET, POST".
    response.setHeader(ALLOW.text(),join(allowedMethods, ", "));
    response.setContentLength(0);
  }
  
  private boolean isOptionsMethod(DispatchScore score, HttpServletRequest request) {
    if (HttpMethod.OPTIONS.equals(request.getMethod()) && (score instanceof AllowedMethodsScore)) {
      return true;
    }
    else {
      return false;
    }
  }
  
}
