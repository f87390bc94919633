/* Stand-in for the IDE platform's StructureChangeEvent: the changes of one edit (or one batch). */
package oracle.javatools.data;

import java.util.EventObject;

public class StructureChangeEvent extends EventObject {
  private final ChangeInfo[] changes;

  public StructureChangeEvent(Object source, ChangeInfo[] changes) {
    super(source);
    this.changes = changes;
  }

  public ChangeInfo[] getChangeDetails() { return changes; }
}
