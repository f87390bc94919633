/*
 * Wraps a JFormattedTextField and reports every document edit to the control's listeners as an old
 * and new text pair. The value is the field's current text, and reset puts back the text given to
 * the constructor.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.event.KeyEvent;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A one-line text field (a formatted field, whose text stays as typed when it loses the focus);
 * its entry is the text typed in it.
 */
public class TextBoxActionControl extends ActionControl {
  private final JFormattedTextField _field = new JFormattedTextField();
  private final String _initial;
  /**
   * Holds the text as of the last document event, which becomes the old value the next time
   * changed() fires.
   */
  private String _last;

  public TextBoxActionControl(String name, String label, String value) {
    this(name, label, value, null, true);
  }

  public TextBoxActionControl(String name, String label, String value, String toolTip, boolean editable) {
    super(name, label, editable);
    _initial = value;
    _last = value;
    _field.setName(name);
    // PERSIST keeps the typed text as it is when the field loses the focus, rather than committing
    // or reverting it.
    _field.setFocusLostBehavior(JFormattedTextField.PERSIST);
    _field.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "none"); // Escape is the dialog's Cancel
    // The text is set before the listener is added below, so the initial text fires no change.
    _field.setText(value);
    _field.setToolTipText(toolTip);
    _field.setEditable(editable);
    _field.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        changed();
      }

      public void removeUpdate(DocumentEvent e) {
        changed();
      }

      public void changedUpdate(DocumentEvent e) {
        changed();
      }
    });
  }

  /**
   * Calls to set, setText and reset go through the document as well, so changes made by the
   * program are reported like typed ones. A replace may arrive as a removal and then an insertion,
   * each reported on its own.
   */
  private void changed() {
    String old = _last;
    _last = _field.getText();
    fireValueChanged(old, _last);
  }

  public void setText(String text) {
    _field.setText(text);
  }

  public void set(String text) {
    setText(text);
  }

  @Override
  public Value getValue() {
    return new Value(_field.getText());
  }

  @Override
  public JTextField getUI() {
    return _field;
  }

  @Override
  public void setEditable(boolean editable) {
    super.setEditable(editable);
  }

  @Override
  public void enableUI(boolean enable) {
    _field.setEditable(enable);
  }

  @Override
  public boolean isUIEnabled() {
    return _field.isEditable();
  }

  @Override
  public void reset() {
    _field.setText(_initial);
  }
}
