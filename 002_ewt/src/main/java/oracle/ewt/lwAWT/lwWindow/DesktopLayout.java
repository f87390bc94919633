/*
 * Sizes a desktop's windows: the preferred size reaches the right and bottom edges of the visible
 * windows, never below 100 by 100, and layout resizes only maximized windows at the origin so they
 * fill the container. Windows come from the desktop given to the constructor, not from the
 * container argument.
 */
package oracle.ewt.lwAWT.lwWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

public class DesktopLayout
  implements LayoutManager
{
  public DesktopLayout(Desktop desktop)
  {
    _desktop = desktop;
  }

  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    int width = _MINIMUM_WIDTH;
    int height = _MINIMUM_HEIGHT;

    Enumeration windows = _desktop.getWindows();
    while (windows.hasMoreElements())
    {
      LWWindow window = (LWWindow) windows.nextElement();
      if (!window.isVisible())
        continue;
      // Maximized windows at the origin follow the container's size, so they are left out here.
      if (window.isMaximized())
      {
        Point loc = window.getLocation();
        if ((loc.x == 0) && (loc.y == 0))
          continue;
      }

      // A window at (50, 20) sized 200 by 300 gives 250 by 320.
      Rectangle bounds = window.getBounds();
      if (width < bounds.x + bounds.width)
        width = bounds.x + bounds.width;
      if (height < bounds.y + bounds.height)
        height = bounds.y + bounds.height;
    }

    return new Dimension(width, height);
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    return new Dimension(_MINIMUM_WIDTH, _MINIMUM_HEIGHT);
  }

  public void layoutContainer(Container parent)
  {
    Dimension parentSize = parent.getSize();
 
    Enumeration windows = _desktop.getWindows();
    while (windows.hasMoreElements())
    {
      LWWindow window = (LWWindow) windows.nextElement();
      if (!window.isMaximized())
        continue;
      Point loc = window.getLocation();
      if ((loc.x != 0) || (loc.y != 0))
        continue;

      Dimension max = window.getMaximumSize();
      Dimension min = window.getMinimumSize();

      // The maximum is applied before the minimum, so a larger minimum wins; an 800 by 600 parent
      // with a 640 by 480 maximum gives 640 by 480.
      int width = parentSize.width;
      if (width > max.width)
        width = max.width;
      if (width < min.width)
        width = min.width;
      int height = parentSize.height;
      if (height > max.height)
        height = max.height;
      if (height < min.height)
        height = min.height;

      window.setSize(width, height);
    }
  }

  private Desktop _desktop;
  private static final int _MINIMUM_HEIGHT = 100;
  private static final int _MINIMUM_WIDTH = 100;
}
