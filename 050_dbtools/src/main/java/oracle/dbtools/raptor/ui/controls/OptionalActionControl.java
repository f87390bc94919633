package oracle.dbtools.raptor.ui.controls;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A control that only counts when its check box is ticked: the check box carries the control's
 * label and turns the control on and off; untouched, the entry is null.
 */
public class OptionalActionControl extends ActionControl {
  private final ActionControl _control;
  private final JCheckBox _box;
  private final JPanel _panel = new JPanel(new BorderLayout());
  private final boolean _initial;
  private boolean _setting;

  public OptionalActionControl(boolean selected, ActionControl control) {
    super(control.getName(), null, true);
    _control = control;
    _initial = selected;
    _box = new JCheckBox(control.getLabel(), selected);
    _panel.add(_box, BorderLayout.LINE_START);
    _panel.add(control.getUI(), BorderLayout.CENTER);
    _control.enableUI(selected);
    // the listeners get the control's entry when ticked, null when not; an entry typed while ticked is told
    // too, but not an emptied field (on the way to the next entry: the box is how the entry goes); what the
    // program sets is not told back to it
    _box.addItemListener(e -> {
      _control.enableUI(_box.isSelected());
      if (!_setting) {
        fireValueChanged(!_box.isSelected(), _box.isSelected() ? getValue() : null);
      }
    });
    _control.addPropertyChangeListener(e -> {
      if (!_setting && _box.isSelected() && _control.getValue().get() != null) {
        fireValueChanged(null, getValue());
      }
    });
  }

  public boolean isSelected() {
    return _box.isSelected();
  }

  public void set(Boolean selected) {
    setSelected(selected != null && selected);
  }

  /** Ticks the box for a value and puts it in the control; null clears the box. */
  public void set(String value) {
    setSelected(value != null);
    if (value != null && _control instanceof TextBoxActionControl) {
      _setting = true;
      try {
        ((TextBoxActionControl) _control).set(value);
      } finally {
        _setting = false;
      }
    }
  }

  public void setSelected(boolean selected) {
    _setting = true;
    try {
      _box.setSelected(selected);
    } finally {
      _setting = false;
    }
  }

  public ActionControl getControl() {
    return _control;
  }

  @Override
  public Value getValue() {
    return _box.isSelected() ? _control.getValue() : new Value();
  }

  @Override
  public Component getUI() {
    return _panel;
  }

  @Override
  public void setEditable(boolean editable) {
    _box.setEnabled(editable);
    _control.enableUI(editable && _box.isSelected());
  }

  @Override
  public void enableUI(boolean enable) {
    _box.setEnabled(enable);
    _control.enableUI(enable && _box.isSelected());
  }

  @Override
  public void reset() {
    _box.setSelected(_initial);
    _control.reset();
  }
}
