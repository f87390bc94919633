package oracle.dbtools.common.config.db;

import oracle.dbtools.common.pools.ConnectionDescriptor;

/**
 * an object which contains a connection descriptor
 * 
 *
 */
interface HasConnectionDescriptor {

	/**
	 * Return the wrapped connection descriptor.
	 * 
	 * @return wrapped connection descriptor.
	 */
	ConnectionDescriptor descriptor();

}
