/* Stand-in for the IDE platform's KeyUtil. */
package oracle.ide.keyboard;

import javax.swing.KeyStroke;

public final class KeyUtil {
  private KeyUtil() {
  }

  /** The single key stroke bound to the command in the map (the first such), or null. */
  public static KeyStroke getBestAccelerator(KeyStrokeMap map, int cmdId) {
    if (map == null) {
      return null;
    }
    for (KeyStrokes k : map.keySet()) {
      Integer id = map.get(k);
      if (id != null && id == cmdId && k.size() == 1) {
        return k.getFirstKeyStroke();
      }
    }
    return null;
  }
}
