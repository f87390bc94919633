package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;
import java.util.List;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A group of action controls that has no name or entry of its own: a subclass gives the controls
 * (getChildControls), which are shown one a row, as a property panel shows them.
 */
public abstract class GroupActionControl extends ActionControl {
  private PropertyPanelActionControl _panel;

  public GroupActionControl() {
    super(null, null);
  }

  @Override
  public abstract List<ActionControl> getChildControls();

  private PropertyPanelActionControl panel() {
    if (_panel == null) {
      _panel = new PropertyPanelActionControl(getChildControls());
    }
    return _panel;
  }

  @Override
  public Value getValue() {
    return new Value();
  }

  @Override
  public Component getUI() {
    return panel().getUI();
  }

  @Override
  public void setEditable(boolean editable) {
    panel().setEditable(editable);
  }

  @Override
  public void enableUI(boolean enable) {
    panel().enableUI(enable);
  }

  @Override
  public void reset() {
    panel().reset();
  }
}
