/* Stand-in for the IDE platform's JTreeCellData: a tree row's text and its check box (whether it
   has one, its state, whether each can be changed). */
package oracle.ide.controls.tree;

import oracle.ide.util.TriStateBoolean;

public class JTreeCellData {
  private String text;
  private boolean hasCheckBox;
  private boolean checkBoxEnabled = true;
  private boolean textEnabled = true;
  private TriStateBoolean state = TriStateBoolean.FALSE;

  public JTreeCellData(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }

  public void setHasCheckBox(boolean has) {
    hasCheckBox = has;
  }

  public boolean hasCheckBox() {
    return hasCheckBox;
  }

  public void setCheckBoxEnabled(boolean enabled) {
    checkBoxEnabled = enabled;
  }

  public void setTextEnabled(boolean enabled) {
    textEnabled = enabled;
  }

  /** Whether the row can be changed: it has an enabled check box. */
  public boolean isEnabled() {
    return hasCheckBox && checkBoxEnabled && textEnabled;
  }

  public TriStateBoolean getCheckBoxState() {
    return state;
  }

  public void setCheckBoxState(TriStateBoolean state) {
    this.state = state;
  }

  public String toString() {
    return text;
  }
}
