/* Stand-in for the IDE platform's DDL generator: the statements that create, drop and change
   objects. */
package oracle.javatools.db.ddl;

import oracle.javatools.db.DBObject;
import oracle.javatools.db.SystemObject;
import oracle.javatools.db.property.PropertyManager;

public abstract class DDLGenerator extends PropertyManager {
  public abstract DDL getCreateDDL(DDLOptions options, DBObject[] objects);

  public abstract DDL getDropDDL(DDLOptions options, DBObject[] objects);

  /** Whether a change of the property can be made with ALTER (rather than drop and create). */
  protected boolean canChangeWithAlter(SystemObject object, SystemObject otherObject, String property) {
    return true;
  }
}
