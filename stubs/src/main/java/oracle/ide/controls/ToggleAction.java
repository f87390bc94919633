/* Stand-in for the IDE platform's ToggleAction: an action with an on/off state (a toggle button or
   a check box menu item made from it shows the state). */
package oracle.ide.controls;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

public abstract class ToggleAction extends oracle.ide.controller.IdeAction {
  protected ToggleAction(String name) {
    super(-1, name, null);
  }

  protected ToggleAction(String name, Icon icon) {
    super(-1, name, icon);
  }

  public boolean isSelected() {
    return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
  }

  public void setSelected(boolean b) {
    putValue(Action.SELECTED_KEY, b);
  }

  public boolean getState() {
    return isSelected();
  }

  public void setState(boolean b) {
    setSelected(b);
  }

  public void setName(String name) {
    putValue(Action.NAME, name);
  }

  public void actionPerformed(ActionEvent e) {
    setSelected(!isSelected());
    toggled(isSelected());
  }

  /** Called by the default actionPerformed once the state has flipped. */
  protected void toggled(boolean selected) {
  }
}
