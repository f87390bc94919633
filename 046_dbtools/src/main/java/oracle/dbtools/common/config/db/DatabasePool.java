/*
 * Records one attempt to obtain a pool: either a data source reached through a loader, or the
 * ConnectionPoolException the attempt failed with plus a duration. Both constructors stamp the
 * creation time; isValid tells the two kinds apart, and expired compares that stamp against the
 * duration.
 */
package oracle.dbtools.common.config.db;

import java.util.concurrent.Callable;

import oracle.dbtools.common.jdbc.ConnectionPoolException;
import oracle.dbtools.common.util.AtomicLoader;
import oracle.dbtools.common.util.TimeDuration;
import oracle.dbtools.common.util.Timestamps;
import oracle.ucp.jdbc.PoolDataSource;

/** A pool of connections can either be a viable pool or a
 * failed pool. Pools are time stamped when created.
 *
 */
class DatabasePool {

	/**
	 * Failed pool: pds stays null, so dataSource() would throw NullPointerException here; a null
	 * errorDuration means it never expires.
	 */
	DatabasePool(
			ConnectionPoolException error, 
			TimeDuration errorDuration) {
		super();

		this.error = error;
		this.errorDuration=errorDuration;
		created=System.currentTimeMillis();
		pds=null;
	}

	/**
	 * Viable pool: the loader is wrapped in an AtomicLoader and read through get(); error() throws
	 * IllegalStateException for this kind.
	 */
	DatabasePool(Callable<PoolDataSource> loader) {
		super();
		created=System.currentTimeMillis();
		error=null;
		errorDuration=null;
		pds=new AtomicLoader<PoolDataSource>(loader);	
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DatabasePool [created=");
		builder.append(Timestamps.toPaddedString(created));
		if(pds == null){
		builder.append(", errorDuration=");
		builder.append(errorDuration);
		builder.append(", error=");
		builder.append(error);
		}else{
		builder.append(", pds=");
		builder.append(pds.get().getConnectionPoolName());
		}
		builder.append("]");
		return builder.toString();
	}

	PoolDataSource dataSource() {
		return pds.get();
	}

	ConnectionPoolException error(){
		if(error == null) throw new IllegalStateException();
		return error;
	}
	
	/**
	 * Valid pools have no duration and never expire; a failed one expires once
	 * TimeDuration.exceeded returns true for the creation time and the current time.
	 */
	boolean expired(){
		if(errorDuration == null) return false;
		long now=System.currentTimeMillis();
		return errorDuration.exceeded(created, now);
	}
	
	boolean isValid(){
		return pds != null;
	}

	private final long created;
	private final ConnectionPoolException error;
	private final TimeDuration errorDuration;
	private final AtomicLoader<PoolDataSource> pds;

}
