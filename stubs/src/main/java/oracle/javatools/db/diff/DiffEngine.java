/* Stand-in for the IDE platform's database model diff engine: the difference between two objects. */
package oracle.javatools.db.diff;

import oracle.javatools.db.DBObject;

public abstract class DiffEngine {
  public abstract Difference difference(DBObject original, DBObject updated);
}
