/* Stand-in for the IDE platform's HashStructureHookEvent: the hook's combined data and the
   element just added. */
package oracle.ide.extension;

import java.util.EventObject;

import oracle.javatools.data.HashStructure;

public class HashStructureHookEvent extends EventObject {
  private final HashStructure combined;
  private final HashStructure added;

  public HashStructureHookEvent(Object source, HashStructure combined, HashStructure added) {
    super(source);
    this.combined = combined;
    this.added = added;
  }

  public HashStructure getCombinedHashStructure() { return combined; }
  public HashStructure getNewElementHashStructure() { return added; }
}
