/*
 * Wraps a CompletionTextField whose popup takes completions from the given provider. Every
 * document change reports the field's current text as the new value, with no old value, and reset
 * restores the text given at construction.
 */
package oracle.dbtools.raptor.ui.controls;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.javatools.controls.completionfield.CompletionTextField;
import oracle.javatools.controls.completionfield.FieldInsightProvider;

/**
 * A one-line text field that offers completions from an insight provider; its entry is the text
 * typed in it.
 */
public class CompletionTextAction extends ActionControl {
  private final CompletionTextField _field = new CompletionTextField();
  private final String _initial;

  public CompletionTextAction(String name, String label, String value, FieldInsightProvider provider) {
    super(name, label);
    _initial = value;
    _field.setName(name);
    // The text is set before the listener is added, so construction fires no change.
    _field.setText(value);
    _field.getPopupHandler().registerInsightProvider(provider);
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

  @Override
  public Value getValue() {
    return new Value(_field.getText());
  }

  @Override
  public CompletionTextField getUI() {
    return _field;
  }

  @Override
  public void enableUI(boolean enable) {
    // Disabling only makes the field read-only; the component itself stays enabled.
    _field.setEditable(enable);
  }

  @Override
  public void reset() {
    // Replacing text fires a remove and then an insert, so a reset can notify listeners twice.
    _field.setText(_initial);
  }
}
