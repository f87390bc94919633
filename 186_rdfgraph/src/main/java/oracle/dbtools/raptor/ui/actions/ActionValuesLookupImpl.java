package oracle.dbtools.raptor.ui.actions;

import java.util.List;

/**
 * Looks a name up among the given controls and the controls grouped under them, and returns the
 * entry of the first control that has it.
 */
public class ActionValuesLookupImpl implements ActionValuesLookup {
  private final List<ActionControl> _controls;

  public ActionValuesLookupImpl(List<ActionControl> controls) {
    _controls = controls;
  }

  public String get(String name) {
    ActionControl control = getControl(name);
    if (control == null) {
      return null;
    }
    ActionControl.Value value = control.getValue();
    return value != null ? value.get() : null;
  }

  public ActionControl getControl(String name) {
    if (_controls == null || name == null) {
      return null;
    }
    for (ActionControl top : _controls) {
      if (top == null) {
        continue;
      }
      for (ActionControl control : top.getAllControls()) {
        if (name.equals(control.getName())) {
          return control;
        }
      }
    }
    return null;
  }
}
