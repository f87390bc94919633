/*
 * Holds at most one selected item of a DTree and routes every change through _setSelection. That
 * method builds the old and new one-item range sets and lets the tree veto the change through
 * selectionChanging. If not vetoed, it stores the item, optionally moves focus and reports
 * selectionChanged. The collapse and removal callbacks keep the selection from pointing at a
 * hidden or detached item.
 */
package oracle.ewt.dTree;

import oracle.ewt.event.Cancelable;

/**
  * DTreeSingleSelection extends the DTreeSelection interface.
  *
  * @see         DTreeSelection
  *
  */
public class DTreeSingleSelection implements DTreeSelection
{
  public boolean extendSelection(DTreeItem item)
  {
    // Just forward to normal selectItem behavior
    return selectItem(item);
  }

  public boolean getHasSelection()
  {
    return (_selected != null);
  }
  
  /**
   * The selection is reported as a range of length one at the item's index in its parent; an item
   * with no parent gives an empty set.
   */
  public DTreeRangeSet getSelectionRanges()
  {
    DTreeRangeSet set = new DTreeRangeSet();

    if (_selected != null)
    {
      DTreeItem parent = _selected.getParent();

      if (parent != null)
      {
        int index = _selected.getIndex();

        set.addRange(new DTreeRange(parent, index, 1));
      }
    }

    return set;
  }

  public DTree getTree()
  {
    return _tree;
  }
  
  public boolean isSelected(DTreeItem item)
  {
    return (item == _selected);
  }

  /**
   * When the selection lies under the collapsing item, the selection moves up to that item; if
   * that move is vetoed, the collapse itself is canceled through the event.
   */
  public void itemCollapsing(DTreeItemEvent event)
  {
    DTreeItem collapsing = event.getItem();
    
    if (_selected != null && _selected != collapsing)
    {
      if (DTree.isItemDescendent(_selected, collapsing))
      {
        if (!selectItem(collapsing))
        {
          ((Cancelable)event).cancel();
        }
      }
    }
  }

  public void itemsAdded(DTreeItem parent,
                         int startIndex,
                         int itemCount)
  {
    // Do nothing
  }

  public void itemsRemoved(DTreeItem parent,
                           int startIndex,
                           int itemCount)
  {
    // A removed item no longer has a tree. _selected is cleared first and force is passed because
    // _setSelection would otherwise see null equal null and return early.
    if ((_selected != null) && (_selected.getTree() == null))
    {
      _selected = null;
      _setSelection(null, null, true);
    }
  }

  public boolean selectItem(DTreeItem item)
  {
    // Prevent root selection.
    if (_tree != null &&
        _tree.getRoot() == item)
    {
      return false;
    }
    
    return _setSelection(item, item, false);
  }
  
  public boolean setSelectionRanges(DTreeRangeSet ranges)
  {
    // Only the first item of the first range counts; for example, a range starting at index 3 with
    // count 5 selects child 3. Null or empty ranges clear the selection, and focus is not moved.
    DTreeItem sel = null;

    if (ranges != null)
    {
      if (ranges.getCount() > 0)
      {
        DTreeRange range = ranges.getRange(0);

        if (range.getCount() > 0)
        {
          DTreeItem parent = range.getParent();

          sel = parent.getItem(range.getStartIndex());
        }
      }
    }

    return _setSelection(sel, null, false);
  }

  public void setTree(DTree tree)
  {
    // A new tree drops the selection without sending any events.
    if (tree != _tree)
    {
      _tree = tree;
      _selected = null;
    }
  }
  
  public boolean toggleItem(DTreeItem item)
  {
    if (isSelected(item))
    {
      return selectItem(null);
    }
    else
    {
      return selectItem(item);
    }
  }

  private boolean _setSelection(DTreeItem selected,
                                DTreeItem focused,
                                boolean force)
  {
    // Re-selecting the current item reports success without notifying the tree, unless forced.
    if (_selected == selected && !force)
    {
      return true;
    }
    
    DTreeRangeSet oldSet = getSelectionRanges();
    DTreeRangeSet newSet = new DTreeRangeSet();
    
    if (selected != null)
    {
      DTreeItem parent = selected.getParent();
      int index = selected.getIndex();

      newSet.addRange(new DTreeRange(parent, index, 1));
    }

    // A true result from selectionChanging is a veto: nothing is stored and false is returned.
    if (!_tree.selectionChanging(oldSet, newSet))
    {
      _selected = selected;

      if (focused != null)
      {
        _tree.setFocusedItem(focused);
      }
      
      _tree.selectionChanged(oldSet, newSet);

      return true;
    }

    return false;
  }
  
  private DTree     _tree;
  private DTreeItem _selected;
}
