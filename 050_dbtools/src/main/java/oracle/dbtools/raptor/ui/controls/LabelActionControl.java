package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JLabel;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A line of text in the dialog, such as a warning; its entry is that text.
 */
public class LabelActionControl extends ActionControl {
  private final JLabel _label;

  public LabelActionControl(String name, String text) {
    super(name, text, false);
    _label = new JLabel(text);
    _label.setName(name);
  }

  @Override
  public Value getValue() {
    return new Value(_label.getText());
  }

  @Override
  public Component getUI() {
    return _label;
  }
}
