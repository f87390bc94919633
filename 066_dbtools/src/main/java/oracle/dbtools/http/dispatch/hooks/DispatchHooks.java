/*
 * Exposes the injected dispatch hooks as a single hook registered under its own type. It delegates
 * to a chain built once at construction. Callers get the request returned by the last hook, or
 * null when some hook fully handled the request and the dispatcher must not run.
 */
package oracle.dbtools.http.dispatch.hooks;

import java.io.IOException;

import javax.inject.Inject;
import javax.servlet.Servlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

@Provides(DispatchHooks.class)
public class DispatchHooks implements DispatchHook {

  private final DispatchHookChain hooks;
  
  @Inject
  DispatchHooks(Log log, Iterable<DispatchHook> hooks) {
    this.hooks = new DispatchHookChain(log,hooks);
  }
  
  @Override
  public HttpServletRequest before(
    Servlet servlet,
    HttpServletRequest request,
    HttpServletResponse response)
    throws ServletResponseException, IOException {
    return hooks.before(servlet,request,response);
  }
  
}
