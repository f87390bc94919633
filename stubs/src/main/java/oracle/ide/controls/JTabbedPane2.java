/* Stand-in for the IDE platform's JTabbedPane2: a tabbed pane whose tabs can be highlighted (a tab
   with news that the user has not looked at). */
package oracle.ide.controls;

import java.awt.Color;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

public class JTabbedPane2 extends JTabbedPane {
  public JTabbedPane2(int placement) {
    super(placement);
  }

  /** Highlights the tab at index (or takes its highlight off). */
  public void highlight(int index, boolean on) {
    if (index >= 0 && index < getTabCount()) {
      setBackgroundAt(index, on ? new Color(255, 236, 150) : UIManager.getColor("TabbedPane.background"));
    }
  }
}
