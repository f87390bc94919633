/* Stand-in for the IDE platform's versioning API: one row of the commit history, its column values
   and the system's own object for the commit. */
package oracle.jdeveloper.vcs.commithistory;

public class CommitHistoryItem {
  private final Object[] values;
  private final Object userObject;

  public CommitHistoryItem(Object[] values, Object userObject) {
    this.values = values;
    this.userObject = userObject;
  }

  public Object getValue(int column) {
    return values[column];
  }

  public Object getUserObject() {
    return userObject;
  }
}
