/*
 * Builder for SCHExDestination objects, keyed by SCHExDestination.TYPE on an Oracle database;
 * canBuildComponents is overridden to return true always.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHExDestinationBuilder extends AbstractDBObjectBuilder<SCHExDestination> {
	public SCHExDestinationBuilder(OracleDatabaseImpl impl) {
		super(impl, SCHExDestination.TYPE);
	}
	
	@Override
	protected boolean canBuildComponents() {
		return true;
	}
	
}
