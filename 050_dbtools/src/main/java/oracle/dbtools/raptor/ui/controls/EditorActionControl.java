/*
 * Wraps a BasicEditorPane in a scroll pane as an action control. Text insertions and removals
 * report the whole text as the new value, the file name is only stored for callers, and reset
 * restores the text given at construction.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.ui.actions.ActionControl;
import oracle.javatools.editor.BasicEditorPane;

/**
 * A code editor (several lines); its entry is the text in it. The file name (e.g. "x.pls") tells
 * the kind of code it holds.
 */
public class EditorActionControl extends ActionControl {
  private final BasicEditorPane _editor = new BasicEditorPane();
  private final JScrollPane _scroll = new JScrollPane(_editor);
  private final String _initial;
  private final String _fileName;

  public EditorActionControl(String name, String value, String fileName) {
    this(name, null, value, fileName);
  }

  public EditorActionControl(String name, String label, String value, String fileName) {
    super(name, label, true);
    _initial = value;
    _fileName = fileName;
    _editor.setName(name);
    // The text is set before the listener is added, so the initial text fires no change.
    _editor.setText(value);
    _scroll.setPreferredSize(new Dimension(400, 120));
    _scroll.setMinimumSize(new Dimension(100, 80)); // a few lines still show where a layout runs short
    _editor.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        fireValueChanged(null, getValue());
      }

      public void removeUpdate(DocumentEvent e) {
        fireValueChanged(null, getValue());
      }

      // Attribute changes leave the text as it is, so they report nothing.
      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  public String getFileName() {
    return _fileName;
  }

  public void set(String text) {
    _editor.setText(text);
  }

  @Override
  public Value getValue() {
    return new Value(_editor.getText());
  }

  @Override
  public JScrollPane getUI() {
    // Layouts place the scroll pane; getEditor gives the editor pane itself.
    return _scroll;
  }

  public BasicEditorPane getEditor() {
    return _editor;
  }

  @Override
  public void enableUI(boolean enable) {
    _editor.setEnabled(enable);
  }

  @Override
  public void setEditable(boolean editable) {
    // Editable and enabled are separate here. This stops typing, enableUI turns the editor on or
    // off, and isUIEnabled reads only the enabled flag.
    super.setEditable(editable);
    _editor.setEditable(editable);
  }

  @Override
  public boolean isUIEnabled() {
    return _editor.isEnabled();
  }

  @Override
  public void reset() {
    _editor.setText(_initial);
  }
}
