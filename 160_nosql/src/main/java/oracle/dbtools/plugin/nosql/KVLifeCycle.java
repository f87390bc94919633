/*
 * Closes and forgets every cached KV store handle at shutdown; startup does nothing.
 */
package oracle.dbtools.plugin.nosql;

import oracle.dbtools.plugin.api.Lifecycle;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides 
public class KVLifeCycle implements Lifecycle {

	public void startup(){};

	public void shutdown(){
		KVStoreUtil.clear();
		
	};

}
