/*
 * Builder for SCHDBDestination objects, keyed by SCHDBDestination.TYPE on an Oracle database;
 * canBuildComponents is overridden to return true always.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHDBDestinationBuilder extends AbstractDBObjectBuilder<SCHDBDestination> {
	public SCHDBDestinationBuilder(OracleDatabaseImpl impl) {
		super(impl, SCHDBDestination.TYPE);
	}
	
	@Override
	protected boolean canBuildComponents() {
		return true;
	}
	
}
