/*
 * Runs dispatch hooks in the iteration order of the supplied Iterable and passes the request each
 * hook returns on to the next. A null result means a hook has fully handled the request; the chain
 * logs this at FINE and returns null so that the mapped dispatcher is skipped. Any throwable ends
 * the chain. Servlet response exceptions are rethrown unchanged and logged at FINEST as normal
 * aborts. Anything else is logged as a warning and wrapped in a DispatchHookException.
 */
package oracle.dbtools.http.dispatch.hooks;

import java.io.IOException;
import java.util.logging.Level;

import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.logging.Log;

final class DispatchHookChain implements DispatchHook {
  
  /**
   * Iterated afresh on every call, so the order and contents are whatever this Iterable yields at
   * that time.
   */
  private final Iterable<DispatchHook> hooks;
  private final Log log;
  
  DispatchHookChain(Log log, Iterable<DispatchHook> hooks) {
    this.log = log;
    this.hooks = hooks;
  }

  @Override
  public HttpServletRequest before(
    Servlet servlet,
    HttpServletRequest request,
    HttpServletResponse response)
    throws ServletResponseException, IOException {
    
    HttpServletRequest req = request;
    for (DispatchHook hook: hooks) {
      try {
        // Each hook receives the request as possibly replaced by earlier hooks, not necessarily
        // the original.
        HttpServletRequest processed = hook.before(servlet, req, response);
        if (processed != null) {
          req = processed;
        }
        else {
          // Logging uses the original request rather than any replacement made by earlier hooks.
          requestProcessed(request,hook);
          return null;
        }
      }
      catch (Throwable t) {
        // Catching Throwable also covers Errors and the hook's IOException; requestAborted only
        // builds the exception, so it is thrown here.
        throw requestAborted(request,hook,t);
      }
    }
    return req;
  }
  
  private ServletResponseException requestAborted(HttpServletRequest request, DispatchHook hook, Throwable cause) {
    if (cause instanceof ServletResponseException) {
      // The level is checked first so the URI and message string are built only when the message
      // will actually be logged.
      if (log.isLoggable(Level.FINEST)) {
        UriRequest uri = UriRequest.uriRequest(request);
        log.finest(
          "Request: " + request.getMethod() + " " + uri.getAbsoluteLocation() +
          " was aborted normally by: " + hook + ". " +
          "The mapped dispatcher will not be invoked");
      }
      return (ServletResponseException) cause;
    }
    else {
      if (log.isLoggable(Level.WARNING)) {
        UriRequest uri = UriRequest.uriRequest(request);
        log.warning(
          "Request: " + request.getMethod() + " " + uri.getAbsoluteLocation() +
          " was aborted abnormally by: " + hook + ". " +
          "The mapped dispatcher will not be invoked");
      }
      return new DispatchHookException(hook, cause);
    }
  }
  
  private void requestProcessed(HttpServletRequest request,  DispatchHook hook) {
    if (log.isLoggable(Level.FINE)) {
      UriRequest uri = UriRequest.uriRequest(request);
      log.fine(
        "Request: " + request.getMethod() + " " + uri.getAbsoluteLocation() +
        " was fully processed by: " + hook + ". " +
        "The mapped dispatcher will not be invoked");
    }
  }
  
}
