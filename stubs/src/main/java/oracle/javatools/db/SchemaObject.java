/* Stand-in for the IDE platform's database model schema object: an object owned by a schema. */
package oracle.javatools.db;

import oracle.javatools.db.event.DBObjectListener;

public interface SchemaObject extends SystemObject {
  Schema getSchema();

  void setSchema(Schema schema);

  void addObjectListener(DBObjectListener listener);

  void removeObjectListener(DBObjectListener listener);
}
