/* Stand-in for the IDE platform's HashStructureHook: collects the structures extensions hand in
   and tells its listeners about them. */
package oracle.ide.extension;

import java.util.ArrayList;
import java.util.List;

import javax.ide.extension.ExtensionHook;

import oracle.javatools.data.HashStructure;

public class HashStructureHook extends ExtensionHook {
  private final HashStructure combined = HashStructure.newInstance();
  private final List<HashStructureHookListener> listeners = new ArrayList<>();

  /** Adds one element of an extension's data (each key's values are appended to a list). */
  public void addElement(HashStructure element) {
    for (String key : element.keySet()) {
      combined.getOrCreateListStructure(key).add(element.get(key));
    }
    for (HashStructureHookListener l : new ArrayList<>(listeners)) {
      l.elementVisited(new HashStructureHookEvent(this, combined, element));
    }
  }

  public HashStructure getHashStructure() {
    return combined;
  }

  public void addHashStructureHookListener(HashStructureHookListener l) {
    listeners.add(l);
    l.listenerAttached(new HashStructureHookEvent(this, combined, null));
  }

  public void removeHashStructureHookListener(HashStructureHookListener l) {
    listeners.remove(l);
  }

}
