/*
 * Builder for SCHExDestGroup objects, keyed by SCHExDestGroup.TYPE on an Oracle database;
 * canBuildComponents is overridden to return true.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHExDestGroupBuilder extends AbstractDBObjectBuilder<SCHExDestGroup> {
	public SCHExDestGroupBuilder(OracleDatabaseImpl impl) {
		super(impl, SCHExDestGroup.TYPE);
	}
	
	@Override
	protected boolean canBuildComponents() {
		return true;
	}
	
}
