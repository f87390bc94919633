/* Stand-in for the IDE platform's generic diff engine: pairs the two versions of an object. */
package oracle.javatools.db.diff;

import oracle.javatools.db.DBObject;

public class GenericDiffEngine extends DiffEngine {
  private static final GenericDiffEngine INSTANCE = new GenericDiffEngine();

  public static DiffEngine getDiffEngine(boolean caseSensitive) {
    return INSTANCE;
  }

  public Difference difference(DBObject original, DBObject updated) {
    return new Difference(original, updated);
  }
}
