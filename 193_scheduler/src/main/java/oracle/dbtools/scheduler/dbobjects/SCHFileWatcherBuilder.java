/*
 * Builder for SCHFileWatcher objects, keyed by SCHFileWatcher.TYPE on an Oracle database;
 * canBuildComponents is overridden to return true.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHFileWatcherBuilder extends AbstractDBObjectBuilder<SCHFileWatcher> {
	public SCHFileWatcherBuilder(OracleDatabaseImpl impl) {
		super(impl, SCHFileWatcher.TYPE);
	}
	
	@Override
	protected boolean canBuildComponents() {
		return true;
	}
	
}
