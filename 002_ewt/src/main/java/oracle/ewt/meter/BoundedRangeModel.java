package oracle.ewt.meter;

import java.beans.PropertyChangeListener;

/**
 * An integer value between a minimum and a maximum, whose changes are told
 * to property change listeners as the "value" property.
 */
public interface BoundedRangeModel
{
  public int getMinimum();

  public int getMaximum();

  public int getValue();

  public void setValue(int value);

  public void addPropertyChangeListener(PropertyChangeListener listener);

  public void removePropertyChangeListener(PropertyChangeListener listener);
}
