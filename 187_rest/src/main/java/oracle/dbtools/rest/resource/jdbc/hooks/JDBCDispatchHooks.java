package oracle.dbtools.rest.resource.jdbc.hooks;

import oracle.dbtools.http.dispatch.hooks.DispatchHook;

/**
 * Makes the dispatch hook of a resource module's pre-hook.
 */
public interface JDBCDispatchHooks {
	DispatchHook dispatchHook(String preHook);
}
