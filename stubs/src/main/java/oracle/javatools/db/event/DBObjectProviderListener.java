/* Stand-in for the IDE platform's database model listener of objects a provider adds or removes. */
package oracle.javatools.db.event;

import oracle.javatools.db.Schema;
import oracle.javatools.db.SystemObject;

public interface DBObjectProviderListener {
  default void objectsAdded(Schema schema, SystemObject[] objects) {
  }

  default void objectsRemoved(Schema schema, SystemObject[] objects) {
  }

  /** Told of the schema objects a provider added (with objectsAdded). */
  default void schemaObjectsAdded(oracle.javatools.db.DBObjectProvider provider, Schema schema,
      java.util.Collection<? extends oracle.javatools.db.SchemaObject> objects) {
  }
}
