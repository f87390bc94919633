/* Stand-in for the IDE platform's database model listener of changes made to an object. */
package oracle.javatools.db.event;

public interface DBObjectListener {
  void objectUpdated(DBObjectChange change);
}
