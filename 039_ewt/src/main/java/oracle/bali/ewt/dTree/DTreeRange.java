package oracle.bali.ewt.dTree;

/**
 * Stores a range of tree items using a "parent, start 
 * index, count" representation.
 */
public class DTreeRange
{
  /** 
   * Constructs a range of count indices starting at startIndex within 
   * the same parent.
   */
  public DTreeRange(
    DTreeItem parent, 
    int startIndex, 
    int count)
  {
    _parent = parent;
    _start = startIndex;
    _count = count;
  }

  /**
   * Returns true if the specified parent and index are contained
   * by this range.
   */
  public boolean contains(
    DTreeItem parent, 
    int index)
  {
    // Items are compared by identity and the range is half-open. Example: start 3, count 2
    // contains indices 3 and 4 only. A count of 0 or less contains nothing.
    return (parent == _parent && 
            index >= _start && 
            index < (_start + _count));
  }
  
  /**
   * Returns true if this range is equal to the specified object.
   */
  public boolean equals(
    Object obj)
  {
    if (obj != null && 
        obj instanceof DTreeRange)
    {
      DTreeRange range = (DTreeRange) obj;
      
      // Parents must be the same object. Two different parents with equal content are not equal.
      return (  range.getParent() == getParent() && 
                range.getStartIndex() == getStartIndex() && 
                range.getCount() == getCount());
    }

    return false;
  }

  /**
   * Returns a hash code consistent with equals.
   */
  public int hashCode()
  {
    int hash = System.identityHashCode(getParent());
    hash = 31 * hash + getStartIndex();
    hash = 31 * hash + getCount();
    return hash;
  }

  /**
   * Returns the parent item that defines this range.
   */
  public DTreeItem getParent()
  {
    return _parent;
  }

  /**
   * Returns the start index for this range.
   */
  public int getStartIndex()
  {
    return _start;
  }
  
  /**
   * Returns the number of contiguous indices (siblings within the tree) 
   * represented by this range.
   */
  public int getCount()
  {
    return _count;
  }

  /**
   * Returns true if the specified item is, or descends from,
   * any of the contiguous peers represented by this range.
   */
  public final boolean isItemDescendent(
    DTreeItem item)
  {
    // Walks up from item until reaching a child of this range's parent, then tests whether that
    // ancestor's index lies in the range.
    DTreeItem parent = getParent();
    
    // Follow parents up to find child of current parent
    while (   item != null && 
              item.getParent() != parent)
    {
      // Reaching the root without meeting the parent ends with null, meaning the item is not under
      // this range.
      item = item.getParent(); 
    }
    
    // Return false if no child is found
    if (item == null)
      return false;
    else
      return contains(item.getParent(),item.getIndex());
  }
  
  private int         _count;
  private DTreeItem   _parent;
  private int         _start;
}
