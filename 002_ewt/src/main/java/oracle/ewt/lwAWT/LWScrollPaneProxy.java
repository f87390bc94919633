package oracle.ewt.lwAWT;

import java.awt.AWTError;
import java.awt.Adjustable;
import java.awt.event.AdjustmentListener;

/**
 * A ProxyScroller routes operations down to a delegate
 * scroller.  The operations that can be done by a non-scroller
 * client are routed down, and the operations that only the
 * scroller can perform throw an exception.
 */
class LWScrollPaneProxy implements Adjustable
{
  public LWScrollPaneProxy(Adjustable delegate)
  {
    _adjustable = delegate;
  }

  /** @see Adjustable
   */
  public int getOrientation()
  {
    return _adjustable.getOrientation();
  }

  /** @see Adjustable
   */
  public void setMinimum(int min)
  {
    // Range values are computed by the scroll pane from content and viewport sizes, so outside
    // callers may not set them.
    throw new AWTError(SCROLLPANE_ONLY);
  }

  /** @see Adjustable
   */
  public int getMinimum()
  {
    // Always reports 0, which matches the minimum that the scroll pane always sets.
    return 0;
  }

  /** @see Adjustable
   */
  public void setMaximum(int max)
  {
    throw new AWTError(SCROLLPANE_ONLY);
  }

  /** @see Adjustable
   */
  public int getMaximum()
  {
    return _adjustable.getMaximum();
  }

  /**@see Adjustable
   */
  public void setUnitIncrement(int u)
  {
    _adjustable.setUnitIncrement(u);
  }

  /**@see Adjustable
   */
  public int getUnitIncrement()
  {
    return _adjustable.getUnitIncrement();
  }

  /** @see Adjustable
   */
  public void setBlockIncrement(int b)
  {
    _adjustable.setBlockIncrement(b);
  }

  /** @see Adjustable
   */
  public int getBlockIncrement()
  {
    return _adjustable.getBlockIncrement();
  }

  /** @see Adjustable
   */
  public void setVisibleAmount(int v)
  {
    throw new AWTError(SCROLLPANE_ONLY);
  }

  /** @see Adjustable
   */
  public int getVisibleAmount()
  {
    return _adjustable.getVisibleAmount();
  }

  /** @see Adjustable
   */
  public void setValue(int v)
  {
    _adjustable.setValue(v);
  }

  /** @see Adjustable
   */
  public int getValue()
  {
    return _adjustable.getValue();
  }

  /** @see Adjustable
   */
  public void addAdjustmentListener(AdjustmentListener listener)
  {
    _adjustable.addAdjustmentListener(listener);
  }

  public void removeAdjustmentListener(AdjustmentListener listener)
  {
    _adjustable.removeAdjustmentListener(listener);
  }

  private Adjustable _adjustable;
  private static final String SCROLLPANE_ONLY =
  "Can be set by scrollpane only";
}
