/* Stand-in for the IDE platform's SortedComboBoxModel: a combo box model that keeps its elements in the order of its comparator. */
package oracle.ide.controls;

import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;

public class SortedComboBoxModel extends DefaultComboBoxModel {
  private Comparator<Object> comparator;

  public void setComparator(Comparator<Object> comparator) {
    this.comparator = comparator;
  }

  /** Adds the element where the order puts it (at the end while there is no comparator). */
  @Override
  public void addElement(Object element) {
    int i = 0;
    while (comparator != null && i < getSize() && comparator.compare(getElementAt(i), element) <= 0) {
      i++;
    }
    if (comparator == null || i == getSize()) {
      super.addElement(element);
    } else {
      insertElementAt(element, i);
    }
  }
}
