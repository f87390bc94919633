/* Stand-in for the IDE platform's MultiInputMap: a component input map filled from key maps. */
package oracle.ide.keyboard;

import javax.swing.InputMap;

public class MultiInputMap extends InputMap {
}
