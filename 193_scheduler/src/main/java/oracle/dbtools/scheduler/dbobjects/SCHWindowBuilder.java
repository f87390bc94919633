/*
 * Builder registered with the base class under SCHWindow.TYPE; canBuildComponents always answers
 * true.
 */
package oracle.dbtools.scheduler.dbobjects;

import oracle.javatools.db.AbstractDBObjectBuilder;
import oracle.javatools.db.ora.OracleDatabaseImpl;

public class SCHWindowBuilder extends AbstractDBObjectBuilder<SCHWindow> {
    public SCHWindowBuilder(OracleDatabaseImpl db) {
        super(db, SCHWindow.TYPE);
    }
    protected boolean canBuildComponents() {
      return (true);
    }
}
