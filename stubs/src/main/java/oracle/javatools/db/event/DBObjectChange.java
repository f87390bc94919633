/* Stand-in for the IDE platform's database model change event: an object was updated (objects it
   owns may have been added or removed); its listeners are told. */
package oracle.javatools.db.event;

import java.util.ArrayList;

import oracle.javatools.db.AbstractBuildableObject;
import oracle.javatools.db.DBObject;

public class DBObjectChange {
  private final DBObject object;
  private final DBObject[] added;
  private final DBObject[] removed;

  public DBObjectChange(DBObject object) {
    this(object, new DBObject[0], new DBObject[0]);
  }

  public DBObjectChange(DBObject object, DBObject[] added, DBObject[] removed) {
    this.object = object;
    this.added = added;
    this.removed = removed;
  }

  public DBObject getDBObject() {
    return object;
  }

  /** The objects the change added to the object's owned objects. */
  public DBObject[] getOwnedObjectsAdded() {
    return added;
  }

  public DBObject[] getOwnedObjectsRemoved() {
    return removed;
  }

  /** Tells the object's listeners that it has changed. */
  public static void fireObjectUpdated(DBObject object) {
    fireObjectUpdated(new DBObjectChange(object));
  }

  /** Tells the changed object's listeners of the change. */
  public static void fireObjectUpdated(DBObjectChange change) {
    DBObject object = change.getDBObject();
    if (object instanceof AbstractBuildableObject) {
      for (DBObjectListener l : new ArrayList<>(((AbstractBuildableObject) object).getObjectListeners())) {
        l.objectUpdated(change);
      }
    }
  }
}
