/*
 * Registered through @Provides, it makes a new JDBCDispatchHookImpl for each pre-hook name on
 * every call and keeps no state of its own.
 */
package oracle.dbtools.rest.resource.jdbc.hooks;

import oracle.dbtools.http.dispatch.hooks.DispatchHook;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class JDBCDispatchHooksProvider implements JDBCDispatchHooks {
	@Override
	public DispatchHook dispatchHook(final String preHook) {
		return new JDBCDispatchHookImpl(preHook);
	}
}
