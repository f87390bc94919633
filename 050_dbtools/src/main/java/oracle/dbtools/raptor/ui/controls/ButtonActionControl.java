/*
 * Wraps a JButton as an action control whose entry is its text. Each press notifies listeners with
 * no old value and the text as the new one.
 */
package oracle.dbtools.raptor.ui.controls;

import javax.swing.Icon;
import javax.swing.JButton;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A push button; a press tells the listeners, with the button's text as the entry.
 */
public class ButtonActionControl extends ActionControl {
  private final JButton _button;

  public ButtonActionControl(String text) {
    // Name and label are null here, so the button has no component name.
    this(null, null, text);
  }

  public ButtonActionControl(String name, String label, String text) {
    this(name, label, text, null, true);
  }

  public ButtonActionControl(String name, String label, String text, Icon icon, boolean editable) {
    super(name, label, editable);
    _button = new JButton(text, icon);
    _button.setName(name);
    // The editable flag only enables or disables the button.
    _button.setEnabled(editable);
    _button.addActionListener(e -> fireValueChanged(null, getValue()));
  }

  @Override
  public Value getValue() {
    return new Value(_button.getText());
  }

  @Override
  public JButton getUI() {
    return _button;
  }
}
