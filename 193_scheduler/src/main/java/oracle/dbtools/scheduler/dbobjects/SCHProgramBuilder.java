/*
 * Builder registered with the base class under SCHProgram.TYPE; canBuildComponents always answers
 * true.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHProgramBuilder extends AbstractDBObjectBuilder<SCHProgram> {
    public SCHProgramBuilder(OracleDatabaseImpl db) {
        super(db, SCHProgram.TYPE);
    }
    protected boolean canBuildComponents() {
      return (true);
    }
}
