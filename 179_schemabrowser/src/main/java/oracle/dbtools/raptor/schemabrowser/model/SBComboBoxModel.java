package oracle.dbtools.raptor.schemabrowser.model;

import javax.swing.ComboBoxModel;

import oracle.ide.model.Displayable;

/**
 * The items of a Schema Browser picker and the one chosen. Emptying it chooses none, without
 * telling the picker's action listeners; choosing an item tells them.
 */
public class SBComboBoxModel<T extends Displayable> extends SBListModel<T> implements ComboBoxModel<T> {
  private Object m_selected;

  @Override
  public void clear() {
    m_selected = null;
    super.clear();
  }

  @Override
  public void setSelectedItem(Object item) {
    if (m_selected != item) {
      m_selected = item;
      fireContentsChanged(this, -1, -1);
    }
  }

  @Override
  public Object getSelectedItem() {
    return m_selected;
  }
}
