/* Stand-in for the IDE platform's KeyUtil. */
package oracle.ide.keyboard;

import javax.swing.KeyStroke;

public final class KeyUtil {
  /** Whether the key stroke is a function, navigation or other key that types no character. */
  public static boolean isActionKey(javax.swing.KeyStroke ks) {
    java.awt.event.KeyEvent e = new java.awt.event.KeyEvent(new java.awt.Label(), java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
        ks.getKeyCode(), java.awt.event.KeyEvent.CHAR_UNDEFINED);
    return e.isActionKey();
  }

  /** Whether the key stroke is a modifier key alone (Shift, Ctrl, Alt, Meta). */
  public static boolean isModifierKey(javax.swing.KeyStroke ks) {
    switch (ks.getKeyCode()) {
      case java.awt.event.KeyEvent.VK_SHIFT:
      case java.awt.event.KeyEvent.VK_CONTROL:
      case java.awt.event.KeyEvent.VK_ALT:
      case java.awt.event.KeyEvent.VK_META:
      case java.awt.event.KeyEvent.VK_ALT_GRAPH:
        return true;
      default:
        return false;
    }
  }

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
