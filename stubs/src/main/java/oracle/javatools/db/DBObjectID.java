/* Stand-in for the IDE platform's database model object identity. */
package oracle.javatools.db;

public interface DBObjectID {
  String getType();

  String getName();

  DBObjectProvider getProvider();
}
