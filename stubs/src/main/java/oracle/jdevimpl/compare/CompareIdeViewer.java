/* Stand-in for the IDE platform's compare viewer: its context menu item (the host has no compare
   tool, so the item is disabled). */
package oracle.jdevimpl.compare;

import javax.swing.JMenuItem;

public class CompareIdeViewer {
  public JMenuItem getContextCompareMenu() {
    JMenuItem item = new JMenuItem("Compare With");
    item.setEnabled(false);
    return item;
  }
}
