/* Stand-in for the IDE platform's Dirtyable: something whose changes are not yet saved. */
package oracle.ide.model;

public interface Dirtyable {
  boolean isDirty();

  void markDirty(boolean dirty);
}
