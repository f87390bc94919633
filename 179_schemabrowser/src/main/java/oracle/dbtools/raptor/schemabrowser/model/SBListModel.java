/*
 * Holds a list's items in an ArrayList and fires one Swing list event for each bulk change.
 */
package oracle.dbtools.raptor.schemabrowser.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;

import oracle.ide.model.Displayable;

/**
 * The items a Schema Browser list shows; changed on the event thread.
 */
public class SBListModel<T extends Displayable> extends AbstractListModel<T> {
  private final List<T> m_items = new ArrayList<T>();

  @Override
  public int getSize() {
    return m_items.size();
  }

  @Override
  public T getElementAt(int index) {
    return m_items.get(index);
  }

  public void clear() {
    int size = m_items.size();
    if (size > 0) {
      m_items.clear();
      // Fires one removal covering indexes 0 to size-1; an empty list fires nothing.
      fireIntervalRemoved(this, 0, size - 1);
    }
  }

  public void addElements(Collection<? extends T> items) {
    if (items != null && !items.isEmpty()) {
      int first = m_items.size();
      m_items.addAll(items);
      // New items take indexes from the old size on, so adding 3 items to 2 fires an event for 2
      // to 4.
      fireIntervalAdded(this, first, m_items.size() - 1);
    }
  }
}
