/* Stand-in for the IDE platform's database model object identity. */
package oracle.javatools.db;

public interface DBObjectID {
  String getType();

  String getName();

  DBObjectProvider getProvider();

  /** The object this ID names, where it is known; null where it cannot be found. */
  default DBObject resolveID() throws DBException {
    return null;
  }
}
