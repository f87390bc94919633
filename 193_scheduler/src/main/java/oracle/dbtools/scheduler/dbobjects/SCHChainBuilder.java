/*
 * Builder for SCHChain objects, keyed by SCHChain.TYPE on an Oracle database; canBuildComponents
 * is overridden to return true.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHChainBuilder extends AbstractDBObjectBuilder<SCHChain> {
	public SCHChainBuilder(OracleDatabaseImpl impl) {
		super(impl, SCHChain.TYPE);
	}
	
	@Override
	protected boolean canBuildComponents() {
		return true;
	}
	
}
