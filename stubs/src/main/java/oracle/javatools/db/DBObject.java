/* Stand-in for the IDE platform's database model object: a named object with an identity and a
   set of named properties. */
package oracle.javatools.db;

public interface DBObject {
  String getName();

  void setName(String name);

  String getType();

  DBObjectID getID();

  void setID(DBObjectID id);

  DBObject getParent();

  Object getProperty(String name);

  void setProperty(String name, Object value);

  /** The objects this one owns (columns, constraints, indexes...) of the given types. */
  DBObject[] getOwnedObjects(String... types);
}
