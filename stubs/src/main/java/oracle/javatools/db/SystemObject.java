/* Stand-in for the IDE platform's database model system object: an object a provider lists and
   builds by type and name. */
package oracle.javatools.db;

public interface SystemObject extends DBObject {
}
