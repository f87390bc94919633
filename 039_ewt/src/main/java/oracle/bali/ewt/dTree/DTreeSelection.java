package oracle.bali.ewt.dTree;

/**
 * Holds selection data as a set of ranges of tree items.
 * <p>
 * A DTreeSelection consists of one or more ranges, each representing
 * a range of indices within the children of a  
 * single tree item.  For example, selecting the first, second, and 
 * last children of a tree item would generate two ranges.  Iterate
 * over the set of selected ranges using getCount() and getRange(),
 * then access each DTreeRange individually.
 * <p>
 * Add multiple selected regions by constructing an array of ranges
 * and invoking addRanges().
 */
public class DTreeSelection
 implements Cloneable
{
  /**
   * Construct an empty selection object.
   */
  public DTreeSelection()
  {
  }
  
  /**
   * Add a single range to the current set of ranges, normalizing overlapping
   * regions (each item appears in the list only once).
   */
  public final void addRange(
    DTreeRange range)
  {
    DTreeRange[] array = new DTreeRange[1];
    array[0] = range;
    addRanges(array);
  }

  /**
   * Add a list of ranges to the current set of ranges, normalizing overlapping
   * regions (each item appears in the list only once).
   * <p>This modifies the object on which the method is invoked, using the
   * ranges parameter to augment the current set.
   */
  public void addRanges(
    DTreeRange[] ranges)
  {
    DTreeRange[] newranges = null;
    int count = 0;
    // A null argument is treated as an empty array.
    int c = ranges == null ? 0 : ranges.length;
    
    if (_ranges == null)
    {
      // With no existing ranges the caller's array is normalized directly. _normalizeRanges copies
      // into a new array, so the caller's array is not kept.
      newranges = ranges;
      count = c;
    }
    else
    {
      // Create expanded array to contain additional ranges.
      int oldcount = getCount();
      count = c + oldcount;
      newranges = new DTreeRange[count];
      // New ranges go before old ones. The order is irrelevant because normalization sorts
      // everything.
      System.arraycopy(ranges, 0, newranges, 0, c);
      System.arraycopy(_ranges, 0, newranges, c, _ranges.length);
    }
    
    _ranges = _normalizeRanges(newranges, count);
    // The cached item count must be recomputed after every change to _ranges.
    _itemCount = _countItems();
  }
  
  /**
   * Returns a newly constructed selection object with the same
   * set of ranges as the source object.
   */
  public Object clone()
  {
    DTreeSelection newsel = new DTreeSelection();
    // The range objects are shared with the clone. Only the array is rebuilt.
    newsel.addRanges(_ranges);
    
    return newsel;
  }

  /**
   * Return true if the specified object is a DTreeSelection, and has
   * the same content as this object.
   */
  public boolean equals(
    Object obj)
  {
    // Must be a DTreeSelection object
    if (obj != null && 
        obj instanceof DTreeSelection)
    {
      DTreeSelection selection = (DTreeSelection) obj;
      
      // Selections must have the same number of ranges
      if (selection.getCount() != getCount())
        return false;
        
      int nranges = getCount();
      for (int i=0; i<nranges; i++)
      {
        // Comparing in order works because both selections hold normalized, sorted ranges.
        if (!_ranges[i].equals(selection.getRange(i)))
        {
          return false;
        }
      }
      
      return true;
    }
    
    return false;
  }
  
  /**
   * Returns a new selection object containing only those ranges
   * whose parent is not a descendent of an earlier range in the
   * current selection.
   */
  public final DTreeSelection getAncestorSelection()
  {
    int nRanges = getCount();
    DTreeRange[] ancestors = new DTreeRange[nRanges];
    int nAncestors = 0;
    
    for (int i=0; i<nRanges; i++)
    {
      // Traverse the current set of ranges.
      DTreeRange range = getRange(i);
      DTreeItem parent = range.getParent();
      
      boolean isDescendent = false;
      // Determine if the parent of the current range descends
      // from any earlier range.
      for (int j=0; j<i; j++)
      {
        // Only earlier ranges are tested. This finds nested ranges because normalization orders
        // ranges by DTree.isItemBefore, so ancestors come first.
        if (getRange(j).isItemDescendent(parent))
        {
          isDescendent = true;
          break;
        }
      }
      
      // Only utilize the current range if it is determined to
      // not be a descendent of any existing range.
      if (! isDescendent)
      {
        ancestors[nAncestors++] = range;
      }
    }
    
    // Trim ranges.
    if (ancestors.length > nAncestors)
    {
      DTreeRange[] tmpAncestors = new DTreeRange[nAncestors];
      System.arraycopy(ancestors, 0, tmpAncestors, 0, nAncestors);
      ancestors = tmpAncestors;
    }
    
    // Create return value.
    DTreeSelection ancestorRanges = new DTreeSelection();
    ancestorRanges.addRanges(ancestors);
    
    return ancestorRanges;
  }
  
  /**
   * Returns number of ranges in the selection.
   */
  public int getCount()
  {
    return _ranges == null ? 0 : _ranges.length;
  }
  
  /**
   * Returns first selected item, or null if the selection is empty.
   */
  public final DTreeItem getFirstItem()
  {
    // First item does not exist when the selection is empty
    if (getItemCount() == 0)
      return null;
    
    // Find the first item
    DTreeRange range = getRange(0);
    
    // This may instantiate the child through the parent's child manager.
    return range.getParent().getItem(range.getStartIndex());
  }
  
  /**
   * Return the number of items represented by this selection.
   */
  public final int getItemCount()
  {
    return _itemCount;
  }
  
  /**
   * Return an array of items represented by this selection.
   */
  public final DTreeItem[] getItems()
  {
    // The array starts at size 1 and doubles when full, then is trimmed to the exact size at the
    // end. An empty selection returns an empty array.
    DTreeItem[] items = new DTreeItem[1];
      
    // Instantiate items for each range that is currently defined.
    int itemCount = 0;
    int nRanges = getCount();
    for (int i=0; i<nRanges; i++)
    {
      DTreeRange range = getRange(i);
      DTreeItem parent = range.getParent();
      int start = range.getStartIndex();
      int count = range.getCount();
           
      for (int j=start; j<start+count; j++)
      {
        // Retrieve new child item.
        DTreeItem item = parent.getItem(j);
        
        // Expand size of items array if necessary
        if (itemCount == items.length)
        {
          DTreeItem[] tmpItems = new DTreeItem[itemCount * 2];
          System.arraycopy(items, 0, tmpItems, 0, itemCount);
          items = tmpItems;
        }
        
        // Store new child item
        items[itemCount] = item;
        itemCount++;
      }
    }
    
    // Resize item array to match the number of stored items
    if (itemCount < items.length)
    {
      DTreeItem[] tmpItems = new DTreeItem[itemCount];
      System.arraycopy(items, 0, tmpItems, 0, itemCount);
      items = tmpItems;
    }
    
    return items;
  }
  
  /**
   * Access a range in the set of ranges represented by
   * this selection object.
   */
  public DTreeRange getRange(
    int index)
  {
    // No bounds check is made. Valid indices are 0 to getCount() - 1.
    return _ranges[index];
  }
  
  /**
   * Return true if the selection contains the supplied item
   * or any of its ancestors.
   */
  public final boolean isItemDescendent(DTreeItem item)
  {
    int count = getCount();
    
    // Check each range for descendent status.
    for (int i=0; i<count; i++)
    {
      if (getRange(i).isItemDescendent(item))
        return true;
    }
    
    return false;
  }
  
  // repairs selections after items are added.
  void __itemsAdded(DTreeItem parent,
                    int startIndex,
                    int count)
  {
    int nRanges = getCount();
    DTreeRange[] newRanges = new DTreeRange[nRanges];
    
    for (int i=0; i<nRanges; i++)
    {
      // Traverse the current set of ranges.
      DTreeRange range = getRange(i);
      DTreeItem rangeParent = range.getParent();
      
      if (parent == rangeParent)
      {
        int rangeStart = range.getStartIndex();
        // Ranges starting at or after the insertion point shift down by count. A range that
        // straddles the point is not split.
        if (rangeStart >= startIndex)
        {
          range = new DTreeRange(parent,
                                 rangeStart + count,
                                 range.getCount());
        }
      }
      
      newRanges[i] = range;
    }
    
    // Update selection
    _ranges = null;
    addRanges(newRanges);
  }

  // repairs selections after items are removed.
  void __itemsRemoved(DTreeItem parent,
                      int startIndex,
                      int count)
  {
    // This is the inclusive end. Example: start 4, count 3 removes indices 4 to 6.
    int lastIndex = startIndex+count-1;
    DTree tree = parent.getTree();
    DTreeItem root = tree.getRoot();
    
    // Construct a new set of ranges that accounts for the number of items
    // removed at the supplied index.
    int oldRangeCount = getCount();
    DTreeRange[] newRanges = new DTreeRange[oldRangeCount];
    int newRangeCount = 0;
    
    // Recalculate ranges
    for (int i=0; i<oldRangeCount; i++)
    {
      // Traverse the current range of indices.
      DTreeRange range = getRange(i);
      DTreeItem rangeParent = range.getParent();
      
      // Case 1: range parent is the same as the cancellation source
      if (rangeParent == parent)
      {
        int rangeStart = range.getStartIndex();
        int rangeCount = range.getCount();
        int rangeEnd = rangeStart + rangeCount - 1;
        
        // Case 1-1: removal starts after range end ... 
        // copy previous range without modification
        if (startIndex > rangeEnd)
        {
          newRanges[newRangeCount++] = range;
        }
        // Case 1-2: removal ends before range start ... shift range start
        // and copy over
        else if (lastIndex < rangeStart)
        {
          newRanges[newRangeCount++] = new DTreeRange(parent,
                                                      rangeStart - count,
                                                      rangeCount);
        }
        // Case 1-3: range overlaps removal items ... calculate
        // remaining region
        else 
        {
          // Case 1-3-1: removal starts at or before range start ... shift range
          if (startIndex <= rangeStart)
          {
            // Single range remains; copy over if the range is not empty
            if (lastIndex < rangeEnd)
            {
              // The removal covers the head of the range. The remaining tail starts where the
              // removal began. Example: range 2 to 6, removal 1 to 4, leaves start 1, count 2.
              newRanges[newRangeCount++] = new DTreeRange(parent,
                                                          startIndex,
                                                          rangeEnd - lastIndex);
            }
          }
          // Case 1-3-2: removal starts inside range ... truncate range and
          // add back any items after the removal
          else
          {
            // The removal lies inside or over the tail of the range. The head is kept, plus any
            // items after the removal. Example: range 2 to 8, removal 4 to 5, leaves start 2,
            // count 5.
            int newCount = startIndex - rangeStart;
        
            if (lastIndex < rangeEnd)
            {
              newCount += rangeEnd - lastIndex;
            }
            
            newRanges[newRangeCount++] = new DTreeRange(parent,
                                                        rangeStart,
                                                        newCount);
          }
        }
      }
      // Case 2: parent of range is still in the tree under its root
      else if (rangeParent.getTree() != null && DTree.isItemDescendent(rangeParent, root))
      {
        newRanges[newRangeCount++] = range;
      }
      // Otherwise the range is dropped
    }
    
    // Resize ranges array and update set of ranges
    if (newRangeCount < newRanges.length)
    {
      DTreeRange[] tmpRanges = new DTreeRange[newRangeCount];
      System.arraycopy(newRanges, 0, tmpRanges, 0, newRangeCount);
      newRanges = tmpRanges;
    }
    
    // Update selection
    _ranges = null;
    addRanges(newRanges);
  }
  
  // prepare a normalized ranges array.
  private DTreeRange[] _normalizeRanges(
    DTreeRange[] ranges,
    int count)
  {
    // Create a new array to contain normalized items.
    DTreeRange[] normal = new DTreeRange[count];
    int normalcount = 0;

    // Add each item in the collection of ranges to the
    // normalization collection.
    for (int i=0; i<count; i++)
    {
      DTreeRange range = ranges[i];
      DTreeItem parent = range.getParent();
      
      // Insertion sort the current item into the normalization array.
      int j=0;
      // Insertion sort orders ranges by parent, using DTree.isItemBefore, and then by start index
      // within the same parent. Ranges that compare equal are placed after earlier ones.
      for (; j<normalcount; j++)
      {
        DTreeRange normalrange = normal[j];
        DTreeItem normalparent = normalrange.getParent();
        
        // Different parents can be sorted immediately
        if (parent != normalparent)
        {
          if (DTree.isItemBefore(parent, normalparent))
          {
            System.arraycopy(normal, j, normal, j+1, normalcount-j);
            normal[j] = range;
            normalcount++;
            break;
          }
        }
        // Same parent: compare index
        else if (   range.getStartIndex() < 
                    normalrange.getStartIndex())
        {
          System.arraycopy(normal, j, normal, j+1, normalcount-j);
          normal[j] = range;
          normalcount++;
          break;
        }
      }

      if (j == normalcount)
      {
        normal[j] = range;
        normalcount++;
      }
    }
    
    // Merge adjacent ranges
    int i=0;
    while (i<normalcount)
    {
      // Load current range
      DTreeRange range = normal[i];
      DTreeItem parent = range.getParent();
      int rangestart = range.getStartIndex();
      int rangecount = range.getCount();
      
      // Remove empty ranges ...
      if (rangecount <= 0)
      {
        System.arraycopy(normal, i+1, normal, i, normalcount-(i+1));
        normalcount--;
        continue;
      }
      
      // .. or merge adjacent ranges
      for (int j=i+1; j<normalcount; )
      {
        if (parent != normal[j].getParent())
        {
          break;
        }
        
        DTreeRange nextrange = normal[j];
        int nextstart = nextrange.getStartIndex();
        int nextcount = nextrange.getCount();
        
        // If the adjacent range is contiguous, merge
        if (nextstart <= rangestart+rangecount)
        {
          rangecount = Math.max(rangecount, (nextstart+nextcount-rangestart));
          normal[i] = new DTreeRange(parent, rangestart, rangecount);
          // After a merge j stays put, so the next range is compared against the grown range.
          System.arraycopy(normal, j+1, normal, j, normalcount-(j+1));
          normalcount--;
        }
        else
        {
          break;
        }
      }
      
      i++;
    }
    
    // Resize if necessary
    if (normalcount < normal.length)
    {
      DTreeRange[] tmpnormal = new DTreeRange[normalcount];
      System.arraycopy(normal, 0, tmpnormal, 0, normalcount);
      normal = tmpnormal;
    }
    
    return normal;
  }

  // returns the number of items represented by this selection
  private int _countItems()
  {
    int nItems = 0;
    int nRanges = getCount();
    
    for (int i=0; i<nRanges; i++)
    {
      DTreeRange range = getRange(i);
      nItems += range.getCount();
    }
    
    return nItems;
  }
  
  private DTreeRange[]      _ranges;
  private int               _itemCount;
}
