/* Stand-in for the IDE platform's tabbed pane look. */
package oracle.ide.controls.tabbedpane;

import javax.swing.plaf.basic.BasicTabbedPaneUI;

public class CustomTabbedPaneUI extends BasicTabbedPaneUI {
}
