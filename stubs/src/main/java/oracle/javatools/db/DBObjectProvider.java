/* Stand-in for the IDE platform's database model provider: the source of a database's objects
   (a Database is one). */
package oracle.javatools.db;

public interface DBObjectProvider {
}
