/*
 * Builder registered with the base class under SCHNewJob.TYPE; canBuildComponents always answers
 * true.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHNewJobBuilder extends AbstractDBObjectBuilder<SCHNewJob> {
    public SCHNewJobBuilder(OracleDatabaseImpl db) {
        super(db, SCHNewJob.TYPE);
    }
    protected boolean canBuildComponents() {
      return (true);
    }
}
