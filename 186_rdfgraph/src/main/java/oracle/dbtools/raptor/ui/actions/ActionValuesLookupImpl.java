package oracle.dbtools.raptor.ui.actions;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Looks a name up among the given controls and the controls grouped under them, and returns the
 * entry of the first control that has it. A name "A/B/C" is a path: C among the controls under B,
 * itself under A.
 */
public class ActionValuesLookupImpl implements ActionValuesLookup {
  private final List<ActionControl> _controls;

  public ActionValuesLookupImpl(List<ActionControl> controls) {
    _controls = controls;
  }

  public String get(String name) {
    ActionControl control = getControl(name);
    if (control == null) { // "A/B/key": the entry under key of B, a control holding several (the job dialog's "when" control)
      int slash = name != null ? name.lastIndexOf('/') : -1;
      return slash > 0 ? get(name.substring(0, slash), name.substring(slash + 1)) : null;
    }
    ActionControl.Value value = control.getValue();
    return value != null ? value.get() : null;
  }

  /** The entry under key of the entry of the control named name. */
  public String get(String name, String key) {
    ActionControl control = getControl(name);
    ActionControl.Value value = control != null ? control.getValue() : null;
    return value != null ? value.get(key) : null;
  }

  public List<String> getList(String name, String column) {
    ActionControl control = getControl(name);
    ActionControl.Value value = control != null ? control.getValue() : null;
    return value != null ? value.getList(column) : null;
  }

  public Set<String> getNames() {
    Set<String> names = new LinkedHashSet<String>();
    for (ActionControl control : all(_controls)) {
      if (control.getName() != null) {
        names.add(control.getName());
      }
    }
    return names;
  }

  public Set<String> getListNames() {
    Set<String> names = new LinkedHashSet<String>();
    for (ActionControl control : all(_controls)) {
      ActionControl.Value value = control.getName() != null ? control.getValue() : null;
      if (value != null && value.hasLists()) {
        names.add(control.getName());
      }
    }
    return names;
  }

  private static List<ActionControl> all(List<ActionControl> controls) {
    List<ActionControl> all = new java.util.ArrayList<ActionControl>();
    if (controls != null) {
      for (ActionControl top : controls) {
        if (top != null) {
          all.addAll(top.getAllControls());
        }
      }
    }
    return all;
  }

  public ActionControl getControl(String name) {
    if (_controls == null || name == null) {
      return null;
    }
    if (name.indexOf('/') > 0) {
      List<ActionControl> scope = _controls;
      ActionControl found = null;
      for (String part : name.split("/")) {
        found = null;
        for (ActionControl control : all(scope)) {
          if (part.equals(control.getName())) {
            found = control;
            break;
          }
        }
        if (found == null) {
          return null;
        }
        scope = found.getChildControls() != null ? found.getChildControls() : new java.util.ArrayList<ActionControl>();
      }
      return found;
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
