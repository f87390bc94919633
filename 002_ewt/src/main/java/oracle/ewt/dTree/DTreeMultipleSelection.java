package oracle.ewt.dTree;

import java.util.Enumeration;

import oracle.ewt.event.Cancelable;

/**
 * Multiple selection model
 *
 */
public class DTreeMultipleSelection implements DTreeSelection
{
  /**
   * Constructs a selection model
   */
  public DTreeMultipleSelection()
  { 
    _setRangeSet(new DTreeRangeSet());
  }

  /**
   * Sets the tree the selection is associated with.
   * @param tree the tree that the selection model is associated with
   */
  @Override
  public void setTree(DTree tree)
  {
    if (tree != _tree)
    {
      // dissasociate old model, and set new model
      _setRangeSet(null);
      _tree = tree;
      _setRangeSet(new DTreeRangeSet());
      _anchor = null;
    }
  }

  /**
   * @param toItem The ending item.
   * @return false if selection did not change
   */
  @Override
  public boolean extendSelection(DTreeItem toItem)
  {
    // The root cannot be selected. With no anchor, _getAnchor returns the root, so the first
    // extend starts from the top.
    if ((_tree != null) && (_tree.getRoot() == toItem))
    {
      return false;
    }

    DTreeRange[]  ranges      = new DTreeRange[1];
    int           rangeIndex  = 0;
    DTreeItem     anchor      = _getAnchor();
    DTreeItem     start       = null;
    DTreeItem     end         = null;

    // start and end are put in tree order; the anchor may lie after toItem.
    if (DTree.isItemBefore(anchor, toItem))
    {
      start = anchor;
      end   = toItem;
    }
    else
    {
      start = toItem;
      end   = anchor;
    }

    // Create set of selection ranges visible to the root parent.
    Enumeration enm = _tree.getExpandedEnumeration();
    while (enm.hasMoreElements())
    {
      DTreeItem item = (DTreeItem) enm.nextElement();
      if (end == item || DTree.isItemBefore(end, item))
      {
        // Item is after range end
        // (Will catch start if start == end.)
        continue;
      }

      if (DTree.isItemBefore(item, start) &&
          !DTree.isItemDescendent(start, item))
      {
        // Item is before range start and not one of its ancestors
        continue;
      }

      int childIndex;
      if ((start != item) && !DTree.isItemBefore(start, item))
      {
        // Item is ancestor of range start,
        // select children from start folder and down
        if (item == start.getParent())
        {
          childIndex = start.getIndex();
        }
        else
        {
          DTreeItem startChild = start.getParent();
          while (startChild.getParent() != item)
          {
            startChild = startChild.getParent();
          }

          // Children at and before the branch that holds start are skipped; that branch's
          // descendants are already covered by a deeper range.
          childIndex = startChild.getIndex() + 1;
        }
      }
      else
      {
        childIndex = 0;
      }

      int count;
      if (DTree.isItemDescendent(end, item))
      {
        // Item is ancestor of range end,
        // select sibling children up to item ancestor
        // of end
        DTreeItem endChild = end;
        while (endChild.getParent() != item)
        {
          endChild = endChild.getParent();
        }

        // This counts up to and including the child that holds end.
        count = endChild.getIndex() - childIndex + 1;
      }
      else
      {
        count = item.getItemCount() - childIndex;
      }

      DTreeRange range = new DTreeRange(item, childIndex, count);

      // Add range
      if (rangeIndex == ranges.length)
      {
        // Capacity doubles when the array is full, starting from 1.
        DTreeRange[] tmpRanges = new DTreeRange[(rangeIndex * 2)];
        System.arraycopy(ranges, 0, tmpRanges, 0, rangeIndex);
        ranges = tmpRanges;
      }

      ranges[rangeIndex++] = range;
    }

    // The array is trimmed to the exact count before the ranges are added.
    if (ranges.length != rangeIndex)
    {
      DTreeRange[] tmpRanges = new DTreeRange[rangeIndex];
      System.arraycopy(ranges, 0, tmpRanges, 0, rangeIndex);
      ranges = tmpRanges;
    }

    DTreeRangeSet newRangeSet = new DTreeRangeSet();
    newRangeSet.addRanges(ranges);

    return _setSelectionRanges(newRangeSet, toItem);
  }

  @Override
  public boolean getHasSelection()
  {
    return (_ranges.getCount() > 0);
  }

  @Override
  public DTreeRangeSet getSelectionRanges()
  {
    // A copy is returned, so callers cannot change the live selection.
    return (DTreeRangeSet) _ranges.clone();
  }

  @Override
  public DTree getTree()
  {
    return _tree;
  }

  @Override
  public boolean isSelected(DTreeItem item)
  {
    DTreeItem parent = item.getParent();
    int index = item.getIndex();

    for (int i = 0; i < _ranges.getCount(); i++)
    {
      DTreeRange range = _ranges.getRange(i);
      if (range.contains(parent, index))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * Offers selection model an opportunity to modify the selection
   * state in response to an item collapse event.
   * @param event the collapse event
   */
  @Override
  public void itemCollapsing(DTreeItemEvent event)
  {
    // Remove any ranges from selection set who contain as parent
    // a descendent of the collapsing folder.

    DTreeItem collapseItem = event.getItem();
    DTreeRangeSet ranges = getSelectionRanges();
    DTreeRangeSet newRanges = new DTreeRangeSet();
    for (int i = 0; i < ranges.getCount(); i++)
    {
      DTreeRange range = ranges.getRange(i);
      if (!DTree.isItemDescendent(range.getParent(), collapseItem))
      {
        newRanges.addRange(range);
      }
    }

    // If the reduced selection is vetoed, the collapse is cancelled too, so selected items never
    // end up hidden. The event must implement Cancelable.
    if (!setSelectionRanges(newRanges))
    {
      // Selection did not change, so don't allow the collapse.
      Cancelable cancelable = (Cancelable) event;
      cancelable.cancel();
    }
  }

  /**
   * Offers selection model an opportunity to modify the selection
   * state in response to items added at specified index.
   * @param parent the parent of the items added
   * @param startIndex the index of the first item added
   * @param count the number of items added
   */
  @Override
  public void itemsAdded(DTreeItem parent, int startIndex, int count)
  {
  }

  /**
   * Offers selection model an opportunity to modify the selection
   * state in response to items removed at specified starting index.
   * @param parent the parent of the items removed
   * @param startIndex the index of the first item removed
   * @param count the number of items removed
   */
  @Override
  public void itemsRemoved(DTreeItem parent, int startIndex, int count)
  {

  }

  /**
   * @return false if selection did not change
   */
  @Override
  public boolean selectItem(DTreeItem item)
  {
    if ((_tree != null) && (_tree.getRoot() == item))
    {
      // can't select the root
      return false;
    }

    DTreeRangeSet newRanges = new DTreeRangeSet();
    // A null item clears the selection.
    if (item != null)
    {
      DTreeRange range = new DTreeRange(item.getParent(), item.getIndex(), 1);
      newRanges.addRange(range);
    }

    boolean result = _setSelectionRanges(newRanges, item);
    if (result)
    {
      // Set the anchor to be the item we just selected.  This way,
      // successive shift selects work off this one.
      _setAnchor(item);
    }

    return result;
  }


  /**
   * Sets the selection to a copy of the specified ranges.
   * @param ranges the set of ranges within the tree to be selected
   * @return false if the change was cancelled
   */
  @Override
  public boolean setSelectionRanges(DTreeRangeSet ranges)
  {
    return _setSelectionRanges(ranges, null);
  }

  /**
   * @return false if selection did not change
   */
  @Override
  public boolean toggleItem(DTreeItem item)
  {
    if ((_tree != null) && (_tree.getRoot() == item))
    {
      // can't select the root
      return false;
    }

    DTreeRangeSet oldRanges = getSelectionRanges();
    DTreeRangeSet selectionRanges = null;
    boolean selected = isSelected(item);
    if (!selected)
    {
      // The item is not selected, so add it to the end of the list.
      selectionRanges = getSelectionRanges();
      selectionRanges.addRange(new DTreeRange(item.getParent(),
                                                   item.getIndex(), 1));
    }
    else
    {
      // The item is selected, so copy the ranges, splitting the
      // range that contains the item around it.
      DTreeItem parent = item.getParent();
      int index = item.getIndex();

      selectionRanges = new DTreeRangeSet();
      for (int i = 0; i < oldRanges.getCount(); i++)
      {
        DTreeRange range = oldRanges.getRange(i);
        if (!range.contains(parent, index))
        {
          // copy the range
          selectionRanges.addRange(range);
          continue;
        }

        // Split the range, so that index is not included.
        int existingIndex = range.getStartIndex();
        int count         = range.getCount();
        // The part of the range before the index is kept. For a range at 2 with count 5 and index
        // 4, 2..3 remains.
        if (index > existingIndex)
        {
          DTreeRange newRange = new DTreeRange(parent,
                                                    existingIndex,
                                                    index - existingIndex);
          selectionRanges.addRange(newRange);
        }

        // The part after the index is kept; in the same example, 5..6 with count 2.
        if (index < existingIndex + count - 1)
        {
          int newIndex = index + 1;
          int newCount = (existingIndex + count) - (index + 1);
          DTreeRange newRange = new DTreeRange(parent,
                                                    newIndex,
                                                    newCount);

          selectionRanges.addRange(newRange);
        }
      }
    }

    // Call the selection changing event. Returns true if someone cancels.
    if (_tree.selectionChanging(oldRanges, selectionRanges))
    {
      return false;
    }

    // Set the selection ranges.
    _setRangeSet(selectionRanges);
    // Perform some house keeping.
    _setFocusedItem(item);
    _setAnchor(item);

    // Call the selection changed event.
    _tree.selectionChanged(oldRanges, selectionRanges);

    return true;
  }

  // Keep track of the anchor item. Used in shift-click
  private DTreeItem _getAnchor()
  {
    if (_anchor == null)
    {
      _anchor = _tree.getRoot();
    }
    return _anchor;
  }

  private void _setAnchor(DTreeItem anchor)
  {
    _anchor = anchor;
  }

  /** Make sure that the item becomes the focused item in the tree. */
  private void _setFocusedItem(DTreeItem item)
  {
    if (item != null)
    {
      DTree tree = getTree();

      tree.setFocusedItem(item);
    }
  }

  private boolean _setSelectionRanges(DTreeRangeSet selection, DTreeItem item)
  {
    // Update the tree. Returns false if the change is cancelled.

    // Get a copy of old ranges.
    DTreeRangeSet oldRanges = getSelectionRanges();
    // clone the incoming range set (to protect from changes).
    selection = (DTreeRangeSet) selection.clone();

    // if the range sets are the same just return
    if (oldRanges.equals(selection))
    {
      // No change is reported as success, so callers such as itemCollapsing do not treat it as a
      // veto.
      return true;
    }

    if (_tree.selectionChanging(oldRanges, selection))
    {
      return false;
    }

    // Set the selection (value).
    _setRangeSet(selection);
    // Preform some house keeping.
    _setFocusedItem(item);


    // Call the selection changed event.
    _tree.selectionChanged(oldRanges, selection);

    return true;
  }

  private void _setRangeSet(DTreeRangeSet ranges)
  {
    // The tree's registry must hold the current set. If there is no tree, only _ranges is updated.
    if (ranges != _ranges)
    {
      DTree tree = getTree();

      if (tree != null)
      {
        // Remove the old range set from the DTree.
        if (_ranges != null)
        {
          tree.__removeRangeSet(_ranges);
        }
      }

      _ranges = ranges;

      if ((tree != null) && (_ranges != null))
      {
        // Add the new range set into the DTree.
        tree.__addRangeSet(_ranges);
      }
    }
  }

  private DTree _tree;
  private DTreeRangeSet _ranges;
  private DTreeItem _anchor;
}
