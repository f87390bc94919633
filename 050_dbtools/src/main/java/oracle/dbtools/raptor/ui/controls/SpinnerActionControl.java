package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A whole-number spinner between a minimum and a maximum; its entry is the number as text.
 */
public class SpinnerActionControl extends ActionControl {
  private final JSpinner _spinner;
  private final int _initial;

  /** max: null for no upper bound. */
  public SpinnerActionControl(String name, String label, int value, int min, Integer max, int step) {
    this(name, label, Integer.valueOf(value), min, max, step, true);
  }

  public SpinnerActionControl(String name, String label, Integer value, int min, Integer max, int step,
      boolean editable) {
    super(name, label, editable);
    _initial = value != null ? value.intValue() : min;
    // a stored value beyond the bounds (a job's max runs above 100000) is shown as it is, its bound widened to it
    _spinner = new JSpinner(new SpinnerNumberModel(Integer.valueOf(_initial), Integer.valueOf(Math.min(min, _initial)),
        max == null ? null : Integer.valueOf(Math.max(max, _initial)), Integer.valueOf(step)));
    _spinner.setName(name);
    _spinner.setEnabled(editable);
    _spinner.addChangeListener(e -> fireValueChanged(null, _spinner.getValue()));
  }

  public int getNumber() {
    return ((Number) _spinner.getValue()).intValue();
  }

  public void set(int value) {
    setNumber(value);
  }

  public void setNumber(int value) {
    _spinner.setValue(Integer.valueOf(value));
  }

  @Override
  public Value getValue() {
    return new Value(String.valueOf(getNumber()));
  }

  @Override
  public Component getUI() {
    return _spinner;
  }

  @Override
  public void reset() {
    setNumber(_initial);
  }
}
