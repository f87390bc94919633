/*
 * Builder for SCHDBDestGroup objects, keyed by SCHDBDestGroup.TYPE on an Oracle database;
 * canBuildComponents is overridden to return true.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHDBDestGroupBuilder extends AbstractDBObjectBuilder<SCHDBDestGroup> {
	public SCHDBDestGroupBuilder(OracleDatabaseImpl impl) {
		super(impl, SCHDBDestGroup.TYPE);
	}
	
	@Override
	protected boolean canBuildComponents() {
		return true;
	}
	
}
