/* Stand-in for the IDE platform's database model difference between two versions of an object. */
package oracle.javatools.db.diff;

import oracle.javatools.db.DBObject;

public class Difference {
  private final DBObject original;
  private final DBObject updated;

  public Difference(DBObject original, DBObject updated) {
    this.original = original;
    this.updated = updated;
  }

  public DBObject getOriginal() { return original; }
  public DBObject getUpdated() { return updated; }
}
