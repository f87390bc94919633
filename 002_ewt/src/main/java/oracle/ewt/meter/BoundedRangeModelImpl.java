/*
 * Holds an integer range fixed at construction and a current value that is always clamped into it,
 * and reports changes of that value to property change listeners. The percentage text comes from
 * the inherited PercentageSupport methods, which read back through these getters. Only setValue
 * changes state after construction, and it fires a "value" event only when the clamped value
 * actually differs. The listener support is created on the first listener registration, so changes
 * made before then notify nobody.
 */
package oracle.ewt.meter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import oracle.bali.share.util.IntegerUtils;

/**
 * Trivial implementation of BoundedRangeModel.
 */
public
class BoundedRangeModelImpl
  extends  PercentageSupport
{

  /**
   * Create a BoundedRangeModel.
   */
  public BoundedRangeModelImpl(
    int min,
    int max,
    int value
    )
  {
    super();

    // Equal bounds are allowed: (5, 5, 9) gives a one-point range holding 5.
    if (max < min)
    {
      throw new IllegalArgumentException("max is less than min");
    }
    _min = min;
    _max = max;

    // Out-of-range start values are clamped rather than rejected: (0, 100, 150) stores 100.
    if (value < min)
    {
      _value = min;
    }
    else if (value > max)
    {
      _value = max;
    }
    else
    {
      _value = value;
    }
  }

  //  Interface: BoundedRangeModel
  //    Method: getMinimum
  public int
  getMinimum()
  {
    return _min;
  }


  //  Interface: BoundedRangeModel
  //    Method: getMaximum
  public int
  getMaximum()
  {
    return _max;
  }


  //  Interface: BoundedRangeModel
  //    Method: getValue
  public int
  getValue()
  {
    return _value;
  }


  //  Interface: BoundedRangeModel
  //    Method: setValue
  public void
  setValue(
    int value
    )
  {
    // Clamp first, then compare: in range 0..100, setValue(-3) becomes 0, and if the value was
    // already 0 no event fires.
    if (value < getMinimum())
    {
      value = getMinimum();
    }
    else if (value > getMaximum())
    {
      value = getMaximum();
    }

    if (value != getValue())
    {
      // The old value is boxed before assignment so the event carries the previous value, not the
      // new one.
      Integer oldInt = IntegerUtils.getInteger(_value);
      _value = value;

      _firePropertyChanged(
                "value",
                oldInt,
                IntegerUtils.getInteger(value)
                );
    }
  }


  //  Interface: BoundedRangeModel
  //    Method: addPropertyChangeListener
  public void
  addPropertyChangeListener(
    PropertyChangeListener listener
    )
  {
    if (_support == null)
    {
      _support = new PropertyChangeSupport(this);
    }
    _support.addPropertyChangeListener(listener);
  }


  //  Interface: BoundedRangeModel
  //    Method: removePropertyChangeListener
  public void
  removePropertyChangeListener(
    PropertyChangeListener listener
    )
  {
    // Removing before any listener was added does nothing.
    if (_support != null)
    {
      _support.removePropertyChangeListener(listener);
    }
  }

  private void
  _firePropertyChanged(
    String name,
    Object oldValue,
    Object newValue
    )
  {
    // Stays null until the first addPropertyChangeListener call.
    if (_support != null)
    {
      _support.firePropertyChange(name, oldValue, newValue);
    }
  }

  private int                   _min;
  private int                   _max;
  private int                   _value;
  private PropertyChangeSupport _support;
}
