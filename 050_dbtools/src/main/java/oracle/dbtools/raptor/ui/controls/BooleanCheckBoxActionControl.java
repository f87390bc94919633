/*
 * Wraps a JCheckBox as an action control whose entry is the text "true" or "false". Item events
 * from the box become value-change notices, and reset returns to the value given at construction.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JCheckBox;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A check box; its entry is "true" when ticked and "false" otherwise.
 */
public class BooleanCheckBoxActionControl extends ActionControl {
  private final JCheckBox _box;
  /**
   * The construction-time value that reset restores.
   */
  private final boolean _initial;

  public BooleanCheckBoxActionControl(String name, String label, boolean value) {
    this(name, label, value, false);
  }

  /** labelFirst puts the text before the box instead of after it. */
  public BooleanCheckBoxActionControl(String name, String label, boolean value, boolean labelFirst) {
    this(name, label, value, labelFirst, true);
  }

  public BooleanCheckBoxActionControl(String name, String label, boolean value, boolean labelFirst, boolean editable) {
    super(name, label, editable);
    _initial = value;
    _box = new JCheckBox(label, value);
    _box.setName(name);
    _box.setHorizontalTextPosition(labelFirst ? JCheckBox.LEADING : JCheckBox.TRAILING);
    // The old value is taken as the opposite of the new one, since a check box fires an item event
    // only when its state flips.
    _box.addItemListener(e -> fireValueChanged(!_box.isSelected(), _box.isSelected()));
  }

  public boolean isSelected() {
    return _box.isSelected();
  }

  public void setSelected(boolean selected) {
    _box.setSelected(selected);
  }

  public void set(boolean selected) {
    setSelected(selected);
  }

  @Override
  public Value getValue() {
    return new Value(Boolean.toString(_box.isSelected()));
  }

  @Override
  public Component getUI() {
    return _box;
  }

  @Override
  public void reset() {
    // Setting a different state fires the item listener, so a reset that changes the box notifies
    // listeners too.
    _box.setSelected(_initial);
  }
}
