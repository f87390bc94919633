/* Stand-in for the IDE platform's check box list model: items, each with an icon, a text, a tool
   tip and whether it is checked. */
package oracle.ide.controls.checkboxlist;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Icon;

public class CheckBoxListModel extends AbstractListModel<Object> {
  private final List<Object> items = new ArrayList<>();
  private final List<String> texts = new ArrayList<>();
  private final List<Icon> icons = new ArrayList<>();
  private final List<Boolean> checked = new ArrayList<>();

  public void addElement(Object item, Icon icon, String text, String toolTip) {
    items.add(item);
    icons.add(icon);
    texts.add(text);
    checked.add(Boolean.TRUE);
    fireIntervalAdded(this, items.size() - 1, items.size() - 1);
  }

  public int getSize() {
    return items.size();
  }

  /** The text of the item at index. */
  public Object getElementAt(int index) {
    return texts.get(index);
  }

  public Object getItemAt(int index) {
    return items.get(index);
  }

  public boolean isChecked(int index) {
    return checked.get(index);
  }

  public void setChecked(int index, boolean value) {
    checked.set(index, value);
    fireContentsChanged(this, index, index);
  }
}
