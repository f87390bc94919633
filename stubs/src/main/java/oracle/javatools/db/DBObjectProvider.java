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

  /** The name as SQL writes it: quoted unless the database stores it as written plain. */
  default String getExternalName(String name) {
    return name == null || name.matches("[A-Z][A-Z0-9_$#]*") ? name : "\"" + name.replace("\"", "\"\"") + "\"";
  }

  /** The name of an object of the type as SQL writes it. */
  default String getExternalName(String name, String type) {
    return getExternalName(name);
  }

  /** Checks the object, as its property was set, with its type's validator; refuses it where invalid. */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  default void validateObjectProperty(DBObject object, String property) throws DBException {
    Object validator = getDescriptor() == null ? null : getDescriptor().getValidators(this).get(object.getType());
    if (validator instanceof oracle.javatools.db.validators.DBObjectValidator) {
      ((oracle.javatools.db.validators.DBObjectValidator) validator).validate(object);
    }
  }

  DataType getDataType(String name);

  DatabaseDescriptor getDescriptor();

  /** The schema of its user, where objects are made when no other is named. */
  Schema getDefaultSchema();

  /** What properties its objects of each type support. */
  PropertyManager getPropertyManager();
}
