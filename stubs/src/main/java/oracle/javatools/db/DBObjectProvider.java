/* Stand-in for the IDE platform's database model provider: the source of a database's objects
   (a Database is one). */
package oracle.javatools.db;

import oracle.javatools.db.datatypes.DataType;
import oracle.javatools.db.property.PropertyManager;

public interface DBObjectProvider {
  /** The object of this type, schema and name, built, or null when the database has none. */
  <T extends SchemaObject> T getObject(String type, Schema schema, String name) throws DBException;

  /** The name as the database stores it: a quoted name as written, any other in upper case. */
  String getInternalName(String name);

  DataType getDataType(String name);

  DatabaseDescriptor getDescriptor();

  /** The schema of its user, where objects are made when no other is named. */
  Schema getDefaultSchema();

  /** What properties its objects of each type support. */
  PropertyManager getPropertyManager();
}
