/* Stand-in for the IDE platform's SortedListModel: a list model that keeps its elements in order. */
package oracle.ide.controls;

import javax.swing.DefaultListModel;

public class SortedListModel<E extends Comparable<? super E>> extends DefaultListModel<E> {
  /** Adds the element where the order puts it. */
  @Override
  public void addElement(E element) {
    int i = 0;
    while (i < getSize() && getElementAt(i).compareTo(element) <= 0) {
      i++;
    }
    add(i, element);
  }
}
