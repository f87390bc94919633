/* Stand-in for the IDE platform's KeyStrokeMap: key stroke sequences to command ids. */
package oracle.ide.keyboard;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class KeyStrokeMap extends MultiInputMap {
  private final Map<KeyStrokes, Integer> map = new LinkedHashMap<>();

  public synchronized void put(KeyStrokes keys, int cmdId) { map.put(keys, cmdId); }
  public synchronized Integer get(KeyStrokes keys) { return map.get(keys); }
  public synchronized Set<KeyStrokes> keySet() { return new LinkedHashSet<>(map.keySet()); }

  /** The bound sequences that begin with the given strokes. */
  public synchronized Set<KeyStrokes> getKeyStrokesStartingWith(KeyStrokes prefix) {
    Set<KeyStrokes> out = new LinkedHashSet<>();
    for (KeyStrokes k : map.keySet()) {
      if (k.startsWith(prefix)) {
        out.add(k);
      }
    }
    return out;
  }

  @Override
  public synchronized java.util.List<KeyStrokes> getKeyStrokesFor(int cmdId) {
    java.util.List<KeyStrokes> out = new java.util.ArrayList<>();
    for (Map.Entry<KeyStrokes, Integer> e : map.entrySet()) {
      if (e.getValue() == cmdId) {
        out.add(e.getKey());
      }
    }
    return out;
  }

  /** Reads bindings whose reading was put off; this host reads none lazily. */
  public void solvePostponedLoad() {
  }
}
