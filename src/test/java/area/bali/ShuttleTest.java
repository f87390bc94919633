/*
 * Exercises Shuttle and its pickers headlessly on JLists backed by DefaultListModel. _list builds
 * a list, _shuttle wires two ListPickers, _items reads a model back, and _listen records which
 * ShuttleListener callbacks fire. Tests set selections, call the shuttle's move and remove entry
 * points directly, and check where items land. The rest move a selection with
 * ReorderableListPicker, or inspect the shuttle's component tree by counting enabled plain
 * JButtons and reading GridBagLayout columns.
 */
package area.bali;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;

import oracle.bali.ewt.shuttle.ListPicker;
import oracle.bali.ewt.shuttle.ReorderableListPicker;
import oracle.bali.ewt.shuttle.Shuttle;
import oracle.bali.ewt.shuttle.ShuttleEvent;
import oracle.bali.ewt.shuttle.ShuttleListener;

import org.junit.jupiter.api.Test;

/**
 * What the shuttle's move and remove do to its two lists, and the
 * reordering of the chosen items (headless: lists are light-weight).
 */
class ShuttleTest
{
  @Test
  void moveTakesItemsOverAndRemoveBringsThemBack()
  {
    JList<String> from = _list("a", "b", "c");
    JList<String> to = _list();
    Shuttle shuttle = _shuttle(from, to);
    List<String> heard = _listen(shuttle);

    from.setSelectedIndices(new int[] { 0, 2 });
    // The selected a and c go over in their list order, and b stays behind.
    shuttle.__processMove();
    assertEquals(Arrays.asList("b"), _items(from));
    assertEquals(Arrays.asList("a", "c"), _items(to));

    to.setSelectedIndex(0);
    // The removed a is appended after b instead of returning to its old place at the top.
    shuttle.__processRemove();
    assertEquals(Arrays.asList("b", "a"), _items(from));
    assertEquals(Arrays.asList("c"), _items(to));
    // Each call fires one event, even when it carries more than one item.
    assertEquals(Arrays.asList("moved", "removed"), heard);
  }

  @Test
  void copyModeKeepsTheAvailableItems()
  {
    JList<String> from = _list("a", "b");
    JList<String> to = _list();
    Shuttle shuttle = _shuttle(from, to);
    // In MODE_COPY, Move copies b and leaves the from list unchanged. Remove then deletes b from
    // the to list without adding a second b back.
    shuttle.setMode(Shuttle.MODE_COPY);

    from.setSelectedIndex(1);
    shuttle.__processMove();
    to.setSelectedIndex(0);
    shuttle.__processRemove();

    assertEquals(Arrays.asList("a", "b"), _items(from));
    assertTrue(_items(to).isEmpty());
  }

  @Test
  void selectedItemsMoveUpTogetherAndStopAtTheTop()
  {
    JList<String> list = _list("a", "b", "c", "d");
    ReorderableListPicker picker = new ReorderableListPicker(list);

    list.setSelectedIndices(new int[] { 0, 2 });
    assertTrue(picker.isSelectionUpwardlyMobile());
    // a is already at the top and stays there, while c rises past b. After the second call the
    // selection is expected to be unable to move up any further.
    picker.moveSelectionUp();
    assertEquals(Arrays.asList("a", "c", "b", "d"), _items(list));
    picker.moveSelectionUp();
    assertFalse(picker.isSelectionUpwardlyMobile());

    // In a, c, b, d the indices 1 and 3 are c and d. d is at the bottom and stays, while c drops
    // past b, giving the first order back.
    list.setSelectedIndices(new int[] { 1, 3 });
    picker.moveSelectionDown();
    assertEquals(Arrays.asList("a", "b", "c", "d"), _items(list));
  }

  /** Items put in after the shuttle is made (a dialog's list filled from its query) offer Move All at once. */
  @Test
  void itemsPutInLaterCanAllBeMoved()
  {
    JList<String> from = _list();
    Shuttle shuttle = _shuttle(from, _list());
    // With an empty from list no button is enabled. After one element is added to the model,
    // exactly one is, so the shuttle reacts to later model changes.
    assertEquals(0, _enabledButtons(shuttle));
    ((DefaultListModel<String>)from.getModel()).addElement("a");
    assertEquals(1, _enabledButtons(shuttle), "Move All");
  }

  /** With the to side on the left, its Up and Down buttons stand beside it, not beside the from side. */
  @Test
  void reversedLayoutKeepsTheReorderButtonsBesideTheToList()
  {
    JList<String> from = _list("a"), to = _list("b");
    Shuttle shuttle = new Shuttle();
    shuttle.setFromPicker(new ListPicker(from));
    shuttle.setToPicker(new ReorderableListPicker(to));
    shuttle.setLayoutReversed(true);

    // The direct JPanel child with exactly two components is taken as the reorder panel; if
    // several match, the last one wins.
    java.awt.GridBagLayout layout = (java.awt.GridBagLayout)shuttle.getLayout();
    java.awt.Component reorder = null;
    for (java.awt.Component k : shuttle.getComponents())
      if (k instanceof javax.swing.JPanel && ((javax.swing.JPanel)k).getComponentCount() == 2)
        reorder = k;
    // Two levels up from each list is taken to be the component placed in the shuttle's grid, and
    // its gridx gives that side's column.
    int toColumn = layout.getConstraints(to.getParent().getParent()).gridx;
    int fromColumn = layout.getConstraints(from.getParent().getParent()).gridx;
    assertTrue(toColumn < fromColumn, "to side on the left");
    // The reorder panel sits one column from the to side, on whichever side.
    assertEquals(1, Math.abs(layout.getConstraints(reorder).gridx - toColumn));
  }

  /**
   * Counts enabled components whose class is exactly JButton, so subclasses are not counted. It
   * recurses into every other container, but never into a JButton.
   */
  private static long _enabledButtons(java.awt.Container c)
  {
    long n = 0;
    for (java.awt.Component k : c.getComponents())
      n += k.getClass() == javax.swing.JButton.class ? (k.isEnabled() ? 1 : 0) : k instanceof java.awt.Container ? _enabledButtons((java.awt.Container)k) : 0;
    return n;
  }

  private static Shuttle _shuttle(JList<String> from, JList<String> to)
  {
    Shuttle shuttle = new Shuttle();
    shuttle.setFromPicker(new ListPicker(from));
    shuttle.setToPicker(new ListPicker(to));
    return shuttle;
  }

  private static List<String> _listen(Shuttle shuttle)
  {
    // The returned list is the one the listener appends to, so it fills as events arrive.
    List<String> heard = new ArrayList<String>();
    shuttle.addShuttleListener(new ShuttleListener()
    {
      public void shuttleItemsMoved(ShuttleEvent event)
      {
        heard.add("moved");
      }

      public void shuttleItemsRemoved(ShuttleEvent event)
      {
        heard.add("removed");
      }

      public void shuttleItemsReordered(ShuttleEvent event)
      {
        heard.add("reordered");
      }
    });
    return heard;
  }

  private static JList<String> _list(String... items)
  {
    // A DefaultListModel lets tests add items later and lets the pickers take items out.
    DefaultListModel<String> model = new DefaultListModel<String>();
    for (String item : items)
      model.addElement(item);
    return new JList<String>(model);
  }

  private static List<String> _items(JList<String> list)
  {
    List<String> items = new ArrayList<String>();
    for (int i = 0; i < list.getModel().getSize(); i++)
      items.add(list.getModel().getElementAt(i));
    return items;
  }
}
