/* Stand-in for the IDE platform's MultiInputMap: a component input map filled from key maps. */
package oracle.ide.keyboard;

import javax.swing.InputMap;

public class MultiInputMap extends InputMap {
  /** The key stroke sequences bound to the command. */
  public java.util.List<KeyStrokes> getKeyStrokesFor(int cmdId) {
    return new java.util.ArrayList<>();
  }
}
