/* Stand-in for the IDE platform's Toolbar: a Swing tool bar of action buttons. */
package oracle.ide.controls;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class Toolbar extends JToolBar {
  public Toolbar() {
    setFloatable(false);
  }

  public JButton add(Action a) {
    JButton b = super.add(a);
    b.setHideActionText(a.getValue(Action.SMALL_ICON) != null);
    return b;
  }

  public void dispose() {
    removeAll();
  }
}
