/* Stand-in for the IDE platform's ToggleToolButton: a tool bar button that stays pressed while its
   action is on. */
package oracle.ide.controls;

import javax.swing.Action;
import javax.swing.JToggleButton;

public class ToggleToolButton extends ToolButton {
  public ToggleToolButton(Action a) {
    super(null);
    setModel(new JToggleButton.ToggleButtonModel());
    setAction(a);
    setHideActionText(getIcon() != null);
    if (getHideActionText() && getToolTipText() == null && a.getValue(Action.NAME) != null) {
      setToolTipText(String.valueOf(a.getValue(Action.NAME))); // the icon's name shows on hover, as a ToolButton's
    }
  }
}
