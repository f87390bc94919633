/*
 * Provided for injection as a Lifecycle; its startup and shutdown hooks run no code.
 */
package oracle.dbtools.common.jdbc.batch;

import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public class DbCommonLifecycle implements Lifecycle {

	@Override
	public void startup() {
	}

	@Override
	public void shutdown() {
	}

}
