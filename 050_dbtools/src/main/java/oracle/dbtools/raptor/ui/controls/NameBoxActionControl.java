package oracle.dbtools.raptor.ui.controls;

/**
 * A text field for the name of a database object; its entry is the name as typed.
 */
public class NameBoxActionControl extends TextBoxActionControl {

  public NameBoxActionControl(String name, String label, String value) {
    super(name, label, value);
  }

  public NameBoxActionControl(String name, String label, String value, String toolTip, boolean editable) {
    super(name, label, value, toolTip, editable);
  }
}
