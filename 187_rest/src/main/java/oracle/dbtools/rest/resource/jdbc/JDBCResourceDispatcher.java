/*
 * Servlet that serves user-defined REST modules stored in the database. canDispatch asks a
 * ModulesChooser, fed by a JDBCModuleMetadataLoader on the injected connection, whether a
 * published module matches the request. service then hands the request to a
 * ModulesDispatcherDelegate, which uses the resource generators to produce the response. The
 * loader, chooser and delegate are built once per servlet instance.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.sql.Connection;

import javax.inject.Inject;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.stmt.Statements;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.timing.ExecutionTimers;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.http.servlet.DispatchableServletBase;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.http.servlet.ServletRequests;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;
import oracle.dbtools.rest.resource.jdbc.hooks.JDBCDispatchHooks;
import oracle.dbtools.rest.resource.modules.ModulesChooser;
import oracle.dbtools.rest.resource.modules.ModulesDispatcherDelegate;
import oracle.dbtools.rest.resource.modules.ResourceModuleLoader;
import oracle.dbtools.rest.resource.modules.ResourceModulePatterns;

@Provides(JDBCResourceDispatcher.class)
public class JDBCResourceDispatcher extends DispatchableServletBase {
  private final ModulesChooser chooser;
  private final ModulesDispatcherDelegate delegate;
  private final Log log; 
  private final ExecutionTimers timers;
  private static final long serialVersionUID = -1051481474320948790L;
  
  @Inject JDBCResourceDispatcher(Connection conn, Statements stmts, JDBCStatements jdbc, DispatchableServletDependencies deps, 
                                 ResourceModulePatterns routes, ServletRequests requests, ResourceGenerators generators, 
                                 JDBCDispatchHooks hooks) {
    super(deps);
    // The log and timers are taken from deps before the chooser is built, because the
    // ModulesChooser constructor needs both.
    this.log = deps.log(); 
    this.timers = deps.timers();
    this.delegate = new ModulesDispatcherDelegate(deps, generators);
    
    // The loader holds this injected connection and uses it for every later candidates() call
    // instead of obtaining one per request.
    ResourceModuleLoader loader = new JDBCModuleMetadataLoader(conn, stmts, jdbc, routes, requests, hooks);
    this.chooser = new ModulesChooser(log, timers, loader);
  }
  
  @Override public DispatchScore canDispatch(ServletRequest request) {
    DispatchScore chosen = chooser.canDispatch(request);  
    return chosen;
  }
  
  @Override protected void service(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
    delegate.service(req, response);
  }
}
