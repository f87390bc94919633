/*
 * A path control built from a text field and a browse button in one panel. Typing or a browse pick
 * changes the field's document, which reports the text before and after each change to listeners.
 * The browse dialog picks files or directories, as the selection mode given to the constructor
 * says.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.ui.actions.ActionControl;

/**
 * A file path: a text field with a browse button that picks a file; its entry is the path typed
 * or picked.
 */
public class FilePathActionControl extends ActionControl {
  /** The field and its browse button; document listeners hear the field's changes. */
  public static class PathField extends JPanel {
    private final JTextField field = new JTextField();
    private final JButton browse = new JButton("...");

    PathField(final int selectionMode) {
      super(new BorderLayout(4, 0));
      add(field, BorderLayout.CENTER);
      add(browse, BorderLayout.EAST);
      browse.addActionListener(e -> {
        // The chooser opens at the path typed in the field.
        JFileChooser chooser = new JFileChooser(field.getText());
        chooser.setFileSelectionMode(selectionMode);
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
          // Setting the text fires the document listener, so a pick is reported just like typing.
          field.setText(chooser.getSelectedFile().getPath());
        }
      });
    }

    public JTextField getField() {
      return field;
    }

    public void addDocumentListener(DocumentListener listener) {
      field.getDocument().addDocumentListener(listener);
    }
  }

  private final PathField _ui;
  private final String _initial;
  /**
   * The text at the last change, so each notice can carry the old value. It starts at the
   * construction-time value.
   */
  private String _last;

  public FilePathActionControl(String name, String label, String value) {
    this(name, label, value, JFileChooser.FILES_ONLY);
  }

  /** @param selectionMode what the browse button picks: JFileChooser.FILES_ONLY, DIRECTORIES_ONLY, ... */
  public FilePathActionControl(String name, String label, String value, int selectionMode) {
    super(name, label);
    _ui = new PathField(selectionMode);
    _initial = value;
    _last = value;
    _ui.setName(name);
    // The text is set before the listener is added, so construction fires no change.
    _ui.field.setText(value);
    _ui.addDocumentListener(new DocumentListener() {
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

  private void changed() {
    String old = _last;
    _last = _ui.field.getText();
    // Replacing the text fires a remove and then an insert. A pick that turns "a" into "b" reports
    // "a" to "" and then "" to "b".
    fireValueChanged(old, _last);
  }

  public void set(String path) {
    _ui.field.setText(path);
  }

  @Override
  public Value getValue() {
    return new Value(_ui.field.getText());
  }

  @Override
  public PathField getUI() {
    return _ui;
  }

  @Override
  public void setEditable(boolean editable) {
    super.setEditable(editable);
    _ui.field.setEditable(editable);
    _ui.browse.setEnabled(editable);
  }

  @Override
  public void enableUI(boolean enable) {
    _ui.field.setEditable(enable);
    _ui.browse.setEnabled(enable);
  }

  @Override
  public boolean isUIEnabled() {
    // Both setEditable and enableUI set this flag, so it reflects whichever ran last.
    return _ui.field.isEditable();
  }

  @Override
  public void reset() {
    _ui.field.setText(_initial);
  }
}
