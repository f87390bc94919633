package oracle.dbtools.raptor.ui.controls;

import javax.swing.JComponent;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * Places any Swing component in an action dialog; subclasses that hold an entry override getValue.
 */
public class JComponentActionControl extends ActionControl {
  private final JComponent _component;

  public JComponentActionControl(String name, String label, JComponent component) {
    super(name, label, true);
    _component = component;
  }

  @Override
  public Value getValue() {
    return new Value();
  }

  @Override
  public JComponent getUI() {
    return _component;
  }
}
