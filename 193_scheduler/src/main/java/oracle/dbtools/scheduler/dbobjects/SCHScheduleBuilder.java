/*
 * Builder registered with the base class under SCHSchedule.TYPE; canBuildComponents always answers
 * true.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHScheduleBuilder extends AbstractDBObjectBuilder<SCHSchedule> {
    public SCHScheduleBuilder(OracleDatabaseImpl db) {
        super(db, SCHSchedule.TYPE);
    }
    protected boolean canBuildComponents() {
      return (true);
    }
}
