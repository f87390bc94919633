package oracle.bali.ewt.shuttle;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.EventListenerList;

import oracle.bali.share.datatransfer.ObjectTransferable;

/**
 * An item picker over a <code>JList</code>. Items are handed out as
 * transferables of the list's values; a list whose model is no
 * <code>DefaultListModel</code> is given one of its items to take items in
 * and give them up.
 */
public class ListPicker implements ItemPicker
{
  public ListPicker(JList list)
  {
    _list = list;
    _list.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() == 2 && _list.isEnabled() && isItemSelected())
          fireActionPerformed();
      }
    });
    _list.addKeyListener(new KeyAdapter()
    {
      @Override
      public void keyPressed(KeyEvent e)
      {
        if (e.getKeyCode() == KeyEvent.VK_ENTER && isItemSelected())
        {
          fireActionPerformed();
          e.consume();
        }
      }
    });
  }

  public JList getList()
  {
    return _list;
  }

  /** Told of the list's property changes, such as a new model of its items. */
  public void addPropertyChangeListener(java.beans.PropertyChangeListener listener)
  {
    _list.addPropertyChangeListener(listener);
  }

  public Component getComponent()
  {
    return _list;
  }

  public boolean isSelectableItemPresent()
  {
    return _list.getModel().getSize() > 0;
  }

  public boolean isItemSelected()
  {
    return !_list.isSelectionEmpty();
  }

  public void deselectAll()
  {
    _list.clearSelection();
  }

  public Transferable[] getSelectedItems()
  {
    List<Transferable> items = new ArrayList<Transferable>();
    for (Object value : _list.getSelectedValuesList())
      items.add(createTransferable(value));
    return items.toArray(new Transferable[items.size()]);
  }

  public Transferable[] getAllSelectableItems()
  {
    ListModel model = _list.getModel();
    Transferable[] items = new Transferable[model.getSize()];
    for (int i = 0; i < items.length; i++)
      items[i] = createTransferable(model.getElementAt(i));
    return items;
  }

  public void removeSelectedItems()
  {
    DefaultListModel model = _defaultModel();
    int[] selected = _list.getSelectedIndices();
    // from the highest index down, so the lower indices stay right
    for (int i = selected.length - 1; i >= 0; i--)
      model.removeElementAt(selected[i]);
  }

  public void removeAllSelectableItems()
  {
    _defaultModel().removeAllElements();
  }

  /**
   * Appends the items' values to the list and selects them.
   */
  public boolean addSelectedItems(Transferable[] items)
  {
    if (items == null || items.length == 0)
      return false;

    DefaultListModel model = _defaultModel();
    int first = model.getSize();
    for (Transferable item : items)
    {
      Object value = getObject(item);
      if (value != null)
        model.addElement(value);
    }

    int last = model.getSize() - 1;
    if (last < first)
      return false;

    _list.setSelectionInterval(first, last);
    _list.ensureIndexIsVisible(last);
    return true;
  }

  public boolean canAcceptFlavors(DataFlavor[] flavors)
  {
    return flavors != null && flavors.length > 0 &&
           _list.getModel() instanceof DefaultListModel;
  }

  public void addActionListener(ActionListener listener)
  {
    _listeners.add(ActionListener.class, listener);
  }

  public void removeActionListener(ActionListener listener)
  {
    _listeners.remove(ActionListener.class, listener);
  }

  /**
   * @return the transferable that stands for the list value
   */
  protected Transferable createTransferable(Object value)
  {
    return ObjectTransferable.createTransferable(value);
  }

  /**
   * @return the value a transferable carries in its first flavor, or null
   */
  protected Object getObject(Transferable item)
  {
    DataFlavor[] flavors = item.getTransferDataFlavors();
    if (flavors == null || flavors.length == 0)
      return null;

    try
    {
      return item.getTransferData(flavors[0]);
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * The list's model as a DefaultListModel: a list given its items another way (setListData) takes
   * a DefaultListModel of the same items, its selection kept, so that it can take items in and give
   * them up.
   */
  private DefaultListModel _defaultModel()
  {
    if (_list.getModel() instanceof DefaultListModel)
      return (DefaultListModel)_list.getModel();

    ListModel old = _list.getModel();
    DefaultListModel model = new DefaultListModel();
    for (int i = 0; i < old.getSize(); i++)
      model.addElement(old.getElementAt(i));
    int[] selected = _list.getSelectedIndices();
    _list.setModel(model);
    _list.setSelectedIndices(selected);
    return model;
  }

  protected void fireActionPerformed()
  {
    ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
    for (ActionListener l : _listeners.getListeners(ActionListener.class))
      l.actionPerformed(event);
  }

  private final JList _list;
  private final EventListenerList _listeners = new EventListenerList();
}
