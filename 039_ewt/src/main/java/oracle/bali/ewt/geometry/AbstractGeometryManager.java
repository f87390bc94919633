package oracle.bali.ewt.geometry;

import java.util.Enumeration;
import java.util.Vector;

import oracle.bali.ewt.model.OneDModelEvent;
import oracle.bali.ewt.model.OneDModelListener;
import oracle.bali.share.collection.Range;
import oracle.bali.share.event.ListenerManager;
import oracle.bali.share.sort.Sort;

/**
 * A base implementation of the GeometryManager interface.
 * <p>
 * This base implementation also has the logic for keeping track of OneDModel
 * events. Subclasses that want to know about such an event can override the
 * method which is called for it. For example, if the GeometryManager should
 * add items when items are added in the corresponding OneDModel, simply
 * override the itemsAdded method and insert the items at the insert location.
 *
 * @see GeometryManager
 */
public abstract class AbstractGeometryManager implements GeometryManager
{

  /**
   * Creates a new instance.
   */
  protected AbstractGeometryManager()
  {
    // not public - must be subclassed
  }

  /**
   * {@inheritDoc}
   */
  public void setResizing(
    boolean resizing
    ) {
    _resizing = resizing;
  }

  /**
   * {@inheritDoc}
   */
  public boolean isResizing()
  {
    return _resizing;
  }

  /**
   * {@inheritDoc}
   */
  public OneDModelListener getOneDModelListener()
  {
    if (_listener == null)
    {
      _listener = new GeometryChangeListener();
    }
    return _listener;
  }

  /**
   * A method that is called any time a OneDModel has items added.
   *
   * @param startIndex the lowest index in the OneDModel that has
   *        been added
   * @param itemCount the number of items added
   */
  protected void itemsAdded(
    int startIndex,
    int itemCount
    )
  {
    // do nothing
  }

  /**
   * A method that is called any time a OneDModel has items removed.
   *
   * @param startIndex the lowest index in the OneDModel that has
   *        been removed
   * @param itemCount the number of items removed
   */
  protected void itemsRemoved(
    int startIndex,
    int itemCount
    )
  {
    // do nothing
  }

  /**
   * {@inheritDoc}
   */
  public abstract void resetAll(
    int itemCount
    );

  /**
   * {@inheritDoc}
   */
  public abstract int getItemPosition(
    int visibleIndex
    );

  /**
   * {@inheritDoc}
   */
  public abstract int getItemAt(
    int position
    );

  /**
   * {@inheritDoc}
   */
  public abstract void setTotalSize(
    int totalSize
    );

  /**
   * {@inheritDoc}
   */
  public abstract int getTotalSize();

  /**
   * {@inheritDoc}
   */
  public abstract void setItemVisible(
    int index,
    boolean visible
    );

  /**
   * {@inheritDoc}
   */
  public abstract boolean isItemVisible(
    int index
    );

  /**
   * {@inheritDoc}
   */
  public abstract void setItemVisibleIndex(
    int itemIndex,
    int visibleIndex
    );

  /**
   * {@inheritDoc}
   */
  public abstract void setItemSize(
    int visibleIndex,
    int size
    );

  /**
   * {@inheritDoc}
   */
  public abstract int getItemSize(
    int visibleIndex
    );

  /**
   * {@inheritDoc}
   */
  public abstract int getSeparatorSize();

  /**
   * {@inheritDoc}
   */
  public abstract void setSeparatorSize(
    int size
    );

  /**
   * {@inheritDoc}
   */
  public abstract int getItemCount();

  /**
   * {@inheritDoc}
   */
  public abstract int getVisibleItemCount();

  /**
   * {@inheritDoc}
   */
  public abstract int getItemVisibleIndex(
    int index
    );

  /**
   * {@inheritDoc}
   */
  public abstract int visibleIndexToIndex(
    int visIndex
    );

  /**
   * {@inheritDoc}
   */
  public Range[] visibleRangesToRanges(
    Range[] ranges
    )
  {
    return _transform(
      ranges,
      true
      );
  }

  /**
   * {@inheritDoc}
   */
  public Range[] rangesToVisibleRanges(
    Range[] ranges
    )
  {
    return _transform(
      ranges,
      false
      );
  }

  /**
   * {@inheritDoc}
   */
  public abstract void setDefaultItemSize(
    int size
    );

  /**
   * {@inheritDoc}
   */
  public abstract int getDefaultItemSize();

  /**
   * {@inheritDoc}
   */
  public abstract boolean isItemResizable(
    int visibleIndex
    );

  /**
   * {@inheritDoc}
   */
  public abstract int getMinimumItemSize(
    int visibleIndex
    );

  /**
   * {@inheritDoc}
   */
  public abstract int getMaximumItemSize(
    int visibleIndex
    );

  private int _transformIndex(
    int    index,
    boolean vtom
    )
  {
    if (vtom)
    {
      return visibleIndexToIndex(index);
    }

    return getItemVisibleIndex(index);
  }

  private Range[] _transform(
    Range[] ranges,
    boolean vtom
    )
  {
    // Optimize the case where there's a single one-item range
    if ((ranges.length == 1) &&
        (ranges[0].getLowerLimit() == ranges[0].getUpperLimit()))
    {
      int s = _transformIndex(ranges[0].getLowerLimit(), vtom);

      // A negative index is an invisible item, skipped as in the general path below
      return (s < 0) ? new Range[0] : new Range[]{new Range(s, s)};
    }

    // Collect the transformed indices of each range
    Vector resultVector = new Vector();

    // The total count of transformed indices
    int nonInclusiveCount = 0;

    // First, get the transformed indices for each of the ranges
    for (int i = 0; i < ranges.length; i++)
    {
      int[] nonSingular = _transformRange(ranges[i], vtom);

      resultVector.addElement(nonSingular);
      nonInclusiveCount += nonSingular.length;
    }

    // Now, convert these indices from each range into a single array
    int[] singles = new int[nonInclusiveCount];

    nonInclusiveCount = 0;

    for (int i = 0; i < resultVector.size(); i++)
    {
      int[] nonSingular = (int[])resultVector.elementAt(i);

      System.arraycopy(nonSingular,
                       0,
                       singles,
                       nonInclusiveCount,
                       nonSingular.length);

      nonInclusiveCount += nonSingular.length;
    }

    // Now, sort the single array
    Sort.qSort(singles, singles.length, true);

    // Now that the indices are sorted, merge them (into a new resultVector)
    resultVector = new Vector();

    int startRange = -1;
    int stopRange  = -1;

    for (int i = 0; i < singles.length; i++)
    {
      // Skip negative values (these are invisibles)
      if (singles[i] < 0)
      {
        continue;
      }

      // Initial case is where both start and stop are -1
      if (startRange == -1 && stopRange == -1)
      {
        startRange = singles[i];
        stopRange  = singles[i];
      }
      else
      if (singles[i] == stopRange + 1)
      {
        // Contiguous - reset the stopRange
        stopRange = singles[i];
      }
      else
      {
        // Not contiguous - add current range to resultVector
        resultVector.addElement(new Range(startRange, stopRange));

        // And start a new range
        startRange = singles[i];
        stopRange  = singles[i];
      }
    }

    // Flush end of loop
    if (startRange != -1 && stopRange != -1)
    {
      resultVector.addElement(new Range(startRange, stopRange));
    }

    // Finally: convert from resultVector (a vector) into ranges (an array)
    Range[] result = new Range[resultVector.size()];

    resultVector.copyInto(result);

    return result;
  }

  private int[] _transformRange(
    Range  range,
    boolean vtom
    )
  {
    int low  = range.getLowerLimit();
    int high = range.getUpperLimit();
    int n    = (high - low) + 1;

    int[] singles = new int[n];

    for (int i = low; i <= high; i++)
    {
      singles[i - low] = _transformIndex(i, vtom);
    }

    return singles;
  }

  private class GeometryChangeListener implements OneDModelListener
  {
    public void invalidateItems(OneDModelEvent e)
    {
      // nothing to do
    }

    public void itemsAdded(OneDModelEvent e)
    {
      AbstractGeometryManager.this.itemsAdded(e.getStartIndex(),
                                              e.getItemCount());
    }

    public void itemsRemoved(OneDModelEvent e)
    {
      AbstractGeometryManager.this.itemsRemoved(e.getStartIndex(),
                                                e.getItemCount());
    }

  }

  /**
   * {@inheritDoc}
   */
  public void addGeometryListener(GeometryListener l)
  {
    if (_manager == null)
    {
      _manager = new ListenerManager();
    }

    _manager.addListener(l);
  }

  /**
   * {@inheritDoc}
   */
  public void removeGeometryListener(GeometryListener l)
  {
    if (_manager != null)
    {
      _manager.removeListener(l);
    }
  }

  /**
   * Notifies the GeometryListeners of the specified event.
   *
   * @param id the event id
   * @param visibleIndex the item index
   * @param value the optional value of the event
   */
  protected void fireGeometryEvent(
    int id,
    int visibleIndex,
    int value)
  {
    if (_manager == null)
    {
      return;
    }

    Enumeration enumer = _manager.getListeners();

    if (enumer == null)
    {
      return;
    }

    GeometryEvent e = new GeometryEvent(this,
                                        id,
                                        visibleIndex,
                                        value);

    while (enumer.hasMoreElements())
    {
      GeometryListener l = (GeometryListener)enumer.nextElement();

      l.geometryChanged(e);
    }
  }

  private boolean         _resizing; // true if items are in the process of being resized
  private GeometryChangeListener _listener;
  private ListenerManager _manager;
}
