package oracle.ewt.access;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

/**
 * The accessibility answers every component gives the same way: its states
 * from its AWT flags, and its Accessible children (children that are not
 * Accessible are passed over).
 */
public final class AccessibleUtils
{
  public static AccessibleStateSet getAccessibleStateSet(Component c)
  {
    AccessibleStateSet states = new AccessibleStateSet();
    if (c.isEnabled())
      states.add(AccessibleState.ENABLED);
    if (c.isFocusable())
      states.add(AccessibleState.FOCUSABLE);
    if (c.hasFocus())
      states.add(AccessibleState.FOCUSED);
    if (c.isVisible())
      states.add(AccessibleState.VISIBLE);
    if (c.isShowing())
      states.add(AccessibleState.SHOWING);
    if (c.isOpaque())
      states.add(AccessibleState.OPAQUE);
    return states;
  }

  /**
   * Returns the index of the component among its parent's Accessible
   * children, or -1.
   */
  public static int getAccessibleIndexInParent(Component c)
  {
    Container parent = c.getParent();
    if (!(c instanceof Accessible) || (parent == null))
      return -1;
    int index = 0;
    for (Component child : parent.getComponents())
    {
      if (child == c)
        return index;
      if (child instanceof Accessible)
        index++;
    }
    return -1;
  }

  public static int getAccessibleChildrenCount(Component c)
  {
    int count = 0;
    if (c instanceof Container)
    {
      for (Component child : ((Container)c).getComponents())
      {
        if (child instanceof Accessible)
          count++;
      }
    }
    return count;
  }

  public static Accessible getAccessibleChild(Component c, int index)
  {
    if (c instanceof Container)
    {
      for (Component child : ((Container)c).getComponents())
      {
        if ((child instanceof Accessible) && (index-- == 0))
          return (Accessible)child;
      }
    }
    return null;
  }

  /**
   * Returns the visible Accessible child at the point, in the component's
   * coordinates, or null.
   */
  public static Accessible getAccessibleAt(Component c, Point p)
  {
    if (c instanceof Container)
    {
      for (Component child : ((Container)c).getComponents())
      {
        if ((child instanceof Accessible) && child.isVisible() &&
            child.getBounds().contains(p))
          return (Accessible)child;
      }
    }
    return null;
  }

  private AccessibleUtils()
  {
  }
}
