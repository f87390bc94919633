/*
 * Puts two item pickers side by side, with a column of move and remove buttons between them and an
 * Up/Down column beside the to side. The Move and Remove buttons and the pickers' own actions all
 * go through _transfer, which hands items to the target, takes them out of the source as the mode
 * requires, fires a ShuttleEvent and refreshes the buttons. Setting a picker, the buttons shown,
 * the reversal or a header rebuilds the whole panel with _layout. Watchers hung on each picker's
 * component call updateButtons, so the buttons follow the pickers' selection and contents.
 */
package oracle.bali.ewt.shuttle;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.event.EventListenerList;

import oracle.bali.share.nls.LocaleUtils;
import oracle.bali.share.nls.StringUtils;

/**
 * Two item pickers side by side, "from" (the available items) and "to"
 * (the chosen ones), with buttons between them that move the selected or all
 * items over, or remove them. In <code>MODE_MOVE</code> items leave the from
 * side as they go over and come back when removed; in <code>MODE_COPY</code>
 * the from side keeps them. A reorderable to side gets Up and Down buttons.
 * Headers are added with the constraints <code>"FromHeader"</code> and
 * <code>"ToHeader"</code>.
 */
public class Shuttle extends JPanel
{
  /**
   * add(comp, FROM_HEADER) is caught by addImpl: the component replaces the header built from the
   * bundle and is placed above its picker's column.
   */
  public static final String FROM_HEADER = "FromHeader";
  public static final String TO_HEADER   = "ToHeader";

  public static final int MODE_MOVE = 0;
  public static final int MODE_COPY = 1;

  /**
   * Bits to OR together; BUTTONS_ALL is 1|2|4|8, and BUTTON_MOVE|BUTTON_REMOVE = 5 shows only Move
   * and Remove.
   */
  public static final int BUTTON_MOVE       = 1;
  public static final int BUTTON_MOVE_ALL   = 2;
  public static final int BUTTON_REMOVE     = 4;
  public static final int BUTTON_REMOVE_ALL = 8;
  public static final int BUTTONS_ALL       = 15;

  public Shuttle()
  {
    super(new GridBagLayout());

    ResourceBundle bundle = ResourceBundle.getBundle(
      "oracle.bali.ewt.resource.JEWTBundle", LocaleUtils.getDefaultableLocale(this));
    // The keys are JEWTBundle's constant values; each label's text and mnemonic both come from the
    // one bundle string with its & mark.
    _label(_move, bundle, "SHUTTLE.MOVE");
    _label(_moveAll, bundle, "SHUTTLE.MOVE_ALL");
    _label(_remove, bundle, "SHUTTLE.REMOVE");
    _label(_removeAll, bundle, "SHUTTLE.REMOVE_ALL");
    _label(_up, bundle, "SHUTTLE.REORDER_UP");
    _label(_down, bundle, "SHUTTLE.REORDER_DOWN");
    _fromHeader = _header(bundle, "SHUTTLE.FROM_HEADER");
    _toHeader = _header(bundle, "SHUTTLE.TO_HEADER");

    // The buttons go through the same methods as the pickers' own actions (_fromAction,
    // _toAction), so a click and a double click behave alike.
    _move.addActionListener(e -> __processMove());
    _moveAll.addActionListener(e -> _moveAll());
    _remove.addActionListener(e -> __processRemove());
    _removeAll.addActionListener(e -> _removeAll());
    _up.addActionListener(e -> _reorder(true));
    _down.addActionListener(e -> _reorder(false));

    // With no picker set yet, only the Remove and Remove All buttons are laid out, since headers,
    // pickers and the Move buttons need a from or to side.
    _layout();
  }

  public ItemPicker getFromPicker()
  {
    return _from;
  }

  public void setFromPicker(ItemPicker picker)
  {
    // _swap moves the watchers from the old picker to the new one; the rebuild then drops the old
    // component from the panel.
    _from = _swap(_from, picker, _fromAction);
    _layout();
  }

  public ItemPicker getToPicker()
  {
    return _to;
  }

  public void setToPicker(ItemPicker picker)
  {
    _to = _swap(_to, picker, _toAction);
    _layout();
  }

  public int getMode()
  {
    return _mode;
  }

  public void setMode(int mode)
  {
    // Nothing is rebuilt; the mode is read at each transfer, and any value but MODE_COPY acts as
    // moving.
    _mode = mode;
  }

  /**
   * Chooses the move buttons shown: an OR of the <code>BUTTON_</code> bits
   * (0 shows none).
   */
  public void setButtonsShown(int buttons)
  {
    // Bits beyond the four BUTTON_ values have no effect.
    _buttonsShown = buttons;
    _layout();
  }

  public int getButtonsShown()
  {
    return _buttonsShown;
  }

  /**
   * Puts the to side on the left and the from side on the right.
   */
  public void setLayoutReversed(boolean reversed)
  {
    _reversed = reversed;
    _layout();
  }

  public boolean isLayoutReversed()
  {
    return _reversed;
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // Either picker may still be unset.
    if (_from != null)
      _from.getComponent().setEnabled(enabled);
    if (_to != null)
      _to.getComponent().setEnabled(enabled);
    updateButtons();
  }

  public void addShuttleListener(ShuttleListener listener)
  {
    _listeners.add(ShuttleListener.class, listener);
  }

  public void removeShuttleListener(ShuttleListener listener)
  {
    _listeners.remove(ShuttleListener.class, listener);
  }

  /**
   * Moves the from side's selected items to the to side.
   */
  public void __processMove()
  {
    _transfer(_from, _to, _from == null ? null : _from.getSelectedItems(), false,
              ShuttleEvent.ITEMS_MOVED);
  }

  /**
   * Removes the to side's selected items (back to the from side when
   * moving).
   */
  public void __processRemove()
  {
    _transfer(_to, _from, _to == null ? null : _to.getSelectedItems(), false,
              ShuttleEvent.ITEMS_REMOVED);
  }

  /**
   * Tells the listeners that <code>picker</code>'s items were reordered (as
   * by a drag within it).
   */
  public void __processDnDReorder(ItemPicker picker)
  {
    // Only reorders on the to side are reported; on the from side the buttons are just refreshed.
    if (picker == _to)
      _fire(ShuttleEvent.ITEMS_REORDERED, null);
    updateButtons();
  }

  /**
   * Enables the buttons that can act now.
   */
  public void updateButtons()
  {
    boolean enabled = isEnabled();
    // Move and Move All need both sides, while Remove and Remove All need only the to side.
    boolean from = enabled && _from != null && _to != null;

    _move.setEnabled(from && _from.isItemSelected());
    _moveAll.setEnabled(from && _from.isSelectableItemPresent());
    _remove.setEnabled(enabled && _to != null && _to.isItemSelected());
    _removeAll.setEnabled(enabled && _to != null && _to.isSelectableItemPresent());

    // instanceof is false for null, and && keeps the casts below from running unless reorder is
    // true.
    boolean reorder = enabled && _to instanceof Reorderable;
    _up.setEnabled(reorder && ((Reorderable)_to).isSelectionUpwardlyMobile());
    _down.setEnabled(reorder && ((Reorderable)_to).isSelectionDownwardlyMobile());
  }

  @Override
  protected void addImpl(Component comp, Object constraints, int index)
  {
    // Header components are stored, not added; _layout places them through super.addImpl, which
    // skips this check.
    if (FROM_HEADER.equals(constraints))
    {
      _fromHeader = comp;
      _layout();
    }
    else if (TO_HEADER.equals(constraints))
    {
      _toHeader = comp;
      _layout();
    }
    else
    {
      super.addImpl(comp, constraints, index);
    }
  }

  private void _moveAll()
  {
    // A missing to side is caught in _transfer, which then moves nothing.
    if (_from != null)
      _transfer(_from, _to, _from.getAllSelectableItems(), true, ShuttleEvent.ITEMS_MOVED);
  }

  private void _removeAll()
  {
    if (_to != null)
      _transfer(_to, _from, _to.getAllSelectableItems(), true, ShuttleEvent.ITEMS_REMOVED);
  }

  /**
   * Takes <code>items</code> out of <code>source</code> into
   * <code>target</code>: the to side always gives them up; the from side
   * keeps them when copying, and takes nothing back then.
   */
  private void _transfer(
    ItemPicker     source,
    ItemPicker     target,
    Transferable[] items,
    boolean        all,
    int            id)
  {
    if (source == null || items == null || items.length == 0)
      return;

    // The to side returns items to the from side only when moving; what the from side answers is
    // not checked, so the to side gives the items up whatever it takes.
    boolean toSideGivesUp = (source == _to);
    boolean copying = (_mode == MODE_COPY);

    if (toSideGivesUp)
    {
      if (!copying && target != null)
        target.addSelectedItems(items);
    }
    else if (target == null || !target.addSelectedItems(items))
    {
      // From the from side, nothing is removed and no event fires unless the target takes at least
      // one item.
      return;
    }

    // In MODE_MOVE both sides change; in MODE_COPY Move leaves the from side as it was, and Remove
    // only empties the to side.
    if (toSideGivesUp || !copying)
    {
      if (all)
        source.removeAllSelectableItems();
      else
        source.removeSelectedItems();
    }

    // The event carries the items as given, including any the target skipped.
    _fire(id, items);
    updateButtons();
  }

  private void _reorder(boolean up)
  {
    if (!(_to instanceof Reorderable))
      return;

    if (up)
      ((Reorderable)_to).moveSelectionUp();
    else
      ((Reorderable)_to).moveSelectionDown();
    // The event fires even when nothing moved; the Up and Down buttons are only enabled while
    // their picker can move the selection.
    _fire(ShuttleEvent.ITEMS_REORDERED, null);
    updateButtons();
  }

  private void _fire(int id, Transferable[] items)
  {
    ShuttleEvent event = new ShuttleEvent(this, id, items);
    for (ShuttleListener l : _listeners.getListeners(ShuttleListener.class))
    {
      switch (id)
      {
        case ShuttleEvent.ITEMS_MOVED:
          l.shuttleItemsMoved(event);
          break;
        case ShuttleEvent.ITEMS_REMOVED:
          l.shuttleItemsRemoved(event);
          break;
        // Every id other than moved or removed is reported as a reordering.
        default:
          l.shuttleItemsReordered(event);
          break;
      }
    }
  }

  private ItemPicker _swap(ItemPicker old, ItemPicker picker, ActionListener action)
  {
    // Listeners come off before new ones go on, so setting the same picker again leaves one copy
    // of each.
    if (old != null)
    {
      old.removeActionListener(action);
      old.getComponent().removeMouseListener(_selectionWatch);
      // A JList is watched for selection, contents and model changes, a JTree for selection; any
      // other component only through the mouse watch.
      if (old.getComponent() instanceof JList)
      {
        ((JList)old.getComponent()).removeListSelectionListener(_listSelectionWatch);
        ((JList)old.getComponent()).getModel().removeListDataListener(_contentsWatch);
        old.getComponent().removePropertyChangeListener("model", _modelWatch);
      }
      else if (old.getComponent() instanceof JTree)
        ((JTree)old.getComponent()).removeTreeSelectionListener(_treeSelectionWatch);
    }
    if (picker != null)
    {
      picker.addActionListener(action);
      Component c = picker.getComponent();
      c.addMouseListener(_selectionWatch);
      if (c instanceof JList)
      {
        ((JList)c).addListSelectionListener(_listSelectionWatch);
        // items put in after the shuttle is made (a dialog's list filled from a query) enable Move All
        ((JList)c).getModel().addListDataListener(_contentsWatch);
        // The "model" property fires on setModel, including ListPicker's switch to a
        // DefaultListModel, and _modelWatch then moves the data listener to the new model.
        c.addPropertyChangeListener("model", _modelWatch);
      }
      else if (c instanceof JTree)
        ((JTree)c).addTreeSelectionListener(_treeSelectionWatch);
    }
    return picker;
  }

  private void _layout()
  {
    // Everything, headers and buttons included, is removed and placed again.
    super.removeAll();

    // Columns normally run from 0, buttons 1, to 2, reorder 3; reversed they run reorder 0, to 1,
    // buttons 2, from 3.
    int fromColumn = _reversed ? 3 : 0;
    int toColumn = _reversed ? 1 : 2;

    if (_from != null)
    {
      _addCell(_fromHeader, fromColumn, 0, 0);
      _addCell(_scrolled(_from.getComponent()), fromColumn, 1, 1);
    }
    if (_to != null)
    {
      _addCell(_toHeader, toColumn, 0, 0);
      _addCell(_scrolled(_to.getComponent()), toColumn, 1, 1);
    }

    // the buttons of a column share one width
    JPanel moves = new JPanel(new GridLayout(0, 1, 0, 4));
    // Move buttons appear only with a from side; Remove buttons need only their bits.
    if (_from != null)
    {
      _addButton(moves, _move, BUTTON_MOVE);
      _addButton(moves, _moveAll, BUTTON_MOVE_ALL);
    }
    _addButton(moves, _remove, BUTTON_REMOVE);
    _addButton(moves, _removeAll, BUTTON_REMOVE_ALL);
    // With no bits set the button panel is left out and its column stays empty.
    if (moves.getComponentCount() > 0)
      _addCell(moves, _reversed ? 2 : 1, 1, 0);

    // Up and Down are not governed by the BUTTON_ bits.
    if (_to instanceof Reorderable)
    {
      JPanel reorder = new JPanel(new GridLayout(0, 1, 0, 4));
      reorder.add(_up);
      reorder.add(_down);
      _addCell(reorder, _reversed ? 0 : 3, 1, 0);
    }

    updateButtons();
    revalidate();
    repaint();
  }

  private void _addButton(JPanel panel, JButton button, int bit)
  {
    if ((_buttonsShown & bit) != 0)
      panel.add(button);
  }

  private void _addCell(Component c, int x, int y, double weight)
  {
    // A missing header just leaves its cell empty.
    if (c == null)
      return;

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.gridx = x;
    gbc.gridy = y;
    // Weight 1 goes to the picker cells so they take the extra width; row 1 takes the extra
    // height, and headers sit at the west of row 0.
    gbc.weightx = weight;
    gbc.weighty = (y == 1) ? 1 : 0;
    gbc.fill = (weight > 0) ? GridBagConstraints.BOTH : GridBagConstraints.NONE;
    gbc.anchor = (y == 0) ? GridBagConstraints.WEST : GridBagConstraints.CENTER;
    gbc.insets = new Insets(2, 4, 2, 4);
    // super.addImpl skips the header check in this class's addImpl; index -1 appends.
    super.addImpl(c, gbc, -1);
  }

  /**
   * The picker's component in a scroll pane, unless it already is in one.
   */
  private static Component _scrolled(Component c)
  {
    // A component already in a viewport is placed through the viewport's parent rather than
    // wrapped a second time.
    if (c.getParent() instanceof JViewport)
      return c.getParent().getParent();
    return new JScrollPane(c);
  }

  private static void _label(JButton button, ResourceBundle bundle, String key)
  {
    String text = bundle.getString(key);
    button.setText(StringUtils.stripMnemonic(text));
    button.setMnemonic(StringUtils.getMnemonicKeyCode(text));
  }

  private static JLabel _header(ResourceBundle bundle, String key)
  {
    String text = bundle.getString(key);
    JLabel label = new JLabel(StringUtils.stripMnemonic(text));
    label.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(text));
    return label;
  }

  private final JButton _move      = new JButton();
  private final JButton _moveAll   = new JButton();
  private final JButton _remove    = new JButton();
  private final JButton _removeAll = new JButton();
  private final JButton _up        = new JButton();
  private final JButton _down      = new JButton();

  /**
   * Kept in fields so _swap can remove the very instances it added.
   */
  private final ActionListener _fromAction = e -> __processMove();
  private final ActionListener _toAction = e -> __processRemove();
  private final javax.swing.event.ListSelectionListener _listSelectionWatch = e -> updateButtons();
  private final javax.swing.event.TreeSelectionListener _treeSelectionWatch = e -> updateButtons();
  private final javax.swing.event.ListDataListener _contentsWatch = new javax.swing.event.ListDataListener()
  {
    public void intervalAdded(javax.swing.event.ListDataEvent e) { updateButtons(); }
    public void intervalRemoved(javax.swing.event.ListDataEvent e) { updateButtons(); }
    public void contentsChanged(javax.swing.event.ListDataEvent e) { updateButtons(); }
  };

  // a list given its items as a new model (setListData): the new model's contents are watched
  private final java.beans.PropertyChangeListener _modelWatch = e ->
  {
    ((javax.swing.ListModel)e.getOldValue()).removeListDataListener(_contentsWatch);
    ((javax.swing.ListModel)e.getNewValue()).addListDataListener(_contentsWatch);
    // The new model may hold other items, so the buttons are refreshed.
    updateButtons();
  };

  /**
   * Mouse release refreshes the buttons even for picker components with no selection listener
   * watched here.
   */
  private final MouseAdapter _selectionWatch = new MouseAdapter()
  {
    @Override
    public void mouseReleased(MouseEvent e)
    {
      updateButtons();
    }
  };
  private final EventListenerList _listeners = new EventListenerList();

  /**
   * Null until set; most methods check both sides before use.
   */
  private ItemPicker _from;
  private ItemPicker _to;
  private Component  _fromHeader;
  private Component  _toHeader;
  private int        _mode = MODE_MOVE;
  private int        _buttonsShown = BUTTONS_ALL;
  private boolean    _reversed;
}
