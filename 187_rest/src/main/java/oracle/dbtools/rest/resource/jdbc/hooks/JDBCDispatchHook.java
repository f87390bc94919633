package oracle.dbtools.rest.resource.jdbc.hooks;

import oracle.dbtools.http.dispatch.hooks.DispatchHook;

/**
 * The dispatch hook of a resource module's pre-hook: the database procedure named to run before
 * the module's handlers.
 */
public interface JDBCDispatchHook extends DispatchHook {
	String preHook();
}
