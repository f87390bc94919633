/* Stand-in for the IDE platform's database model listener of a schema object's updates (the older
   name of the object listener: an update is handed on as schemaObjectUpdated). */
package oracle.javatools.db;

import oracle.javatools.db.event.DBObjectChange;
import oracle.javatools.db.event.DBObjectListener;

public interface SchemaObjectListener extends DBObjectListener {
  void schemaObjectUpdated(DBObjectChange change);

  @Override
  default void objectUpdated(DBObjectChange change) {
    schemaObjectUpdated(change);
  }
}
