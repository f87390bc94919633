package oracle.bali.ewt.shuttle;

import javax.swing.DefaultListModel;
import javax.swing.JList;

/**
 * A list picker whose selected items move up and down the list, keeping
 * their order among themselves.
 */
public class ReorderableListPicker extends ListPicker implements Reorderable
{
  public ReorderableListPicker(JList list)
  {
    super(list);
  }

  public boolean isSelectionUpwardlyMobile()
  {
    int[] selected = getList().getSelectedIndices();
    return _reorderable() && selected.length > 0 &&
           selected[selected.length - 1] >= selected.length;
  }

  public boolean isSelectionDownwardlyMobile()
  {
    int[] selected = getList().getSelectedIndices();
    int size = getList().getModel().getSize();
    return _reorderable() && selected.length > 0 &&
           selected[0] < size - selected.length;
  }

  /**
   * Moves each selected item above the unselected item before it; items at
   * the top stay.
   */
  public void moveSelectionUp()
  {
    if (!isSelectionUpwardlyMobile())
      return;

    DefaultListModel model = (DefaultListModel)getList().getModel();
    int[] selected = getList().getSelectedIndices();
    int top = 0;
    for (int i = 0; i < selected.length; i++)
    {
      int index = selected[i];
      if (index > top)
      {
        Object value = model.remove(index);
        model.add(index - 1, value);
        selected[i] = index - 1;
      }
      top = selected[i] + 1;
    }
    getList().setSelectedIndices(selected);
  }

  /**
   * Moves each selected item below the unselected item after it; items at
   * the bottom stay.
   */
  public void moveSelectionDown()
  {
    if (!isSelectionDownwardlyMobile())
      return;

    DefaultListModel model = (DefaultListModel)getList().getModel();
    int[] selected = getList().getSelectedIndices();
    int bottom = model.getSize() - 1;
    for (int i = selected.length - 1; i >= 0; i--)
    {
      int index = selected[i];
      if (index < bottom)
      {
        Object value = model.remove(index);
        model.add(index + 1, value);
        selected[i] = index + 1;
      }
      bottom = selected[i] - 1;
    }
    getList().setSelectedIndices(selected);
  }

  private boolean _reorderable()
  {
    return getList().getModel() instanceof DefaultListModel;
  }
}
