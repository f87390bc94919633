package oracle.dbtools.raptor.ui.controls;

import java.awt.Component;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.datatypes.objects.OraINTERVALDS;
import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A day to second interval typed as "D HH:MI:SS" (the form of the interval's own text); its
 * entry is the text, null when the field is empty.
 */
public class IntervalActionControl extends ActionControl {
  private final JTextField _field = new JTextField(20);
  private final String _initial;

  /** required: whether the field is taken even when empty (then its entry is null). */
  public IntervalActionControl(String name, String label, OraINTERVALDS value, boolean editable,
      boolean required) {
    super(name, label, editable);
    _initial = value != null ? value.toString() : "";
    _field.setName(name);
    _field.setText(_initial);
    _field.setEditable(editable);
    _field.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        fireValueChanged(null, getValue());
      }

      public void removeUpdate(DocumentEvent e) {
        fireValueChanged(null, getValue());
      }

      public void changedUpdate(DocumentEvent e) {
        fireValueChanged(null, getValue());
      }
    });
  }

  public void set(String text) {
    _field.setText(text);
  }

  @Override
  public Value getValue() {
    String text = _field.getText().trim();
    return new Value(text.length() > 0 ? text : null);
  }

  @Override
  public Component getUI() {
    return _field;
  }

  @Override
  public void reset() {
    _field.setText(_initial);
  }
}
