package oracle.bali.ewt.shuttle;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;

/**
 * One side of a <code>Shuttle</code>: a component that shows items, lets
 * the user select some, hands them out as transferables and takes them in.
 * Its action listeners hear that the user asked to move the selection to
 * the other side (a double click, Enter).
 */
public interface ItemPicker
{
  public Component getComponent();

  public boolean isSelectableItemPresent();

  public boolean isItemSelected();

  public void deselectAll();

  public Transferable[] getSelectedItems();

  public Transferable[] getAllSelectableItems();

  public void removeSelectedItems();

  public void removeAllSelectableItems();

  /**
   * Adds the items; returns false when none could be taken.
   */
  public boolean addSelectedItems(Transferable[] items);

  public boolean canAcceptFlavors(DataFlavor[] flavors);

  public void addActionListener(ActionListener listener);

  public void removeActionListener(ActionListener listener);
}
