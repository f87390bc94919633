/* Stand-in for the IDE platform's ToolButton: a tool bar button of an action (its icon alone when
   it has one). */
package oracle.ide.controls;

import javax.swing.Action;
import javax.swing.JButton;

public class ToolButton extends JButton {
  private static final long serialVersionUID = 1L;

  public ToolButton(Action a) {
    super(a);
    setHideActionText(a != null && a.getValue(Action.SMALL_ICON) != null);
    if (getHideActionText() && getToolTipText() == null && a.getValue(Action.NAME) != null) {
      setToolTipText(String.valueOf(a.getValue(Action.NAME))); // the icon's name shows on hover
    }
    setFocusable(false);
  }
}
