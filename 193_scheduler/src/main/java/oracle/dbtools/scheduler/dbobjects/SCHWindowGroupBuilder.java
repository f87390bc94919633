/*
 * Builder registered with the base class under SCHWindowGroup.TYPE; it overrides
 * canBuildComponents to answer true.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHWindowGroupBuilder extends AbstractDBObjectBuilder<SCHWindowGroup> {
    public SCHWindowGroupBuilder(OracleDatabaseImpl db) {
        super(db, SCHWindowGroup.TYPE);
    }
    protected boolean canBuildComponents() {
      return (true);
    }
}
