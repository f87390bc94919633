package oracle.dbtools.jdbc.pools;

import oracle.dbtools.http.servlet.DispatchableServlet;
import oracle.dbtools.http.servlet.DispatchableServletDependencies;
import oracle.dbtools.rest.resource.generator.ResourceGenerators;

/**
 * The resource modules served with a pool: a request mapped to the pool is dispatched among them
 * (see {@link JDBCPoolModulesDispatcher}).
 */
public interface JDBCPoolModules {
	/**
	 * @return the servlet choosing the module's handler of a request and serving it with the
	 *         generator of the handler's type
	 */
	DispatchableServlet dispatcher(DispatchableServletDependencies deps, ResourceGenerators generators);
}
