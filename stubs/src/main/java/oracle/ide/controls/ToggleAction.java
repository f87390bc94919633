/* Stand-in for the IDE platform's ToggleAction: an action with an on/off state. */
package oracle.ide.controls;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public abstract class ToggleAction extends AbstractAction {
  protected ToggleAction(String name) {
    super(name);
  }

  public boolean isSelected() {
    return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
  }

  public void setSelected(boolean b) {
    putValue(Action.SELECTED_KEY, b);
  }

  public void actionPerformed(ActionEvent e) {
    setSelected(!isSelected());
    toggled(isSelected());
  }

  protected abstract void toggled(boolean selected);
}
