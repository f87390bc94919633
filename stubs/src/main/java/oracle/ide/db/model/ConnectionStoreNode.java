/* Stand-in for the IDE platform's ConnectionStoreNode: a navigator node holding the connections of
   one connection store. */
package oracle.ide.db.model;

public interface ConnectionStoreNode {
  String getStoreName();
}
