/* Stand-in for the IDE platform's database model property manager: which properties of an object
   a database supports and the values they may take. */
package oracle.javatools.db.property;

import java.util.Collection;

import oracle.javatools.db.DBObject;

public class PropertyManager {
  public boolean supportsProperty(Class<? extends DBObject> objectClass, String property) {
    return true;
  }

  /** Whether the property of objects of the type is supported. */
  public boolean supportsProperty(String objectType, String property) {
    return true;
  }

  /** The values the property may take, or null when any value is allowed. */
  @SuppressWarnings("rawtypes")
  public Collection getAllowedPropertyValues(DBObject object, DBObject reference, String property) {
    return null;
  }
}
