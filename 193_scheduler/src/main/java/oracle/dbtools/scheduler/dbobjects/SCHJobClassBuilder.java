/*
 * Builder registered with the base class under SCHJobClass.TYPE; it overrides canBuildComponents
 * to answer true.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHJobClassBuilder extends AbstractDBObjectBuilder<SCHJobClass> {
    public SCHJobClassBuilder(OracleDatabaseImpl db) {
        super(db, SCHJobClass.TYPE);
    }
    protected boolean canBuildComponents() {
      return (true);
    }
}
