/* Stand-in for the IDE platform's database model change event: an object was updated; its
   listeners are told. */
package oracle.javatools.db.event;

import java.util.ArrayList;

import oracle.javatools.db.AbstractBuildableObject;
import oracle.javatools.db.DBObject;

public class DBObjectChange {
  private final DBObject object;

  public DBObjectChange(DBObject object) {
    this.object = object;
  }

  public DBObject getDBObject() {
    return object;
  }

  /** The objects the change added to the object's owned objects: the stand-in's changes add none. */
  public DBObject[] getOwnedObjectsAdded() {
    return new DBObject[0];
  }

  public DBObject[] getOwnedObjectsRemoved() {
    return new DBObject[0];
  }

  /** Tells the object's listeners that it has changed. */
  public static void fireObjectUpdated(DBObject object) {
    if (object instanceof AbstractBuildableObject) {
      DBObjectChange change = new DBObjectChange(object);
      for (DBObjectListener l : new ArrayList<>(((AbstractBuildableObject) object).getObjectListeners())) {
        l.objectUpdated(change);
      }
    }
  }
}
