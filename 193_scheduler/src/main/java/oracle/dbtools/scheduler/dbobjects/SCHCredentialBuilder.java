/*
 * Builder for SCHCredential objects, keyed by SCHCredential.TYPE on an Oracle database;
 * canBuildComponents is overridden to return true.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHCredentialBuilder extends AbstractDBObjectBuilder<SCHCredential> {
	public SCHCredentialBuilder(OracleDatabaseImpl impl) {
		super(impl, SCHCredential.TYPE);
	}
	
	@Override
	protected boolean canBuildComponents() {
		return true;
	}
	
}
