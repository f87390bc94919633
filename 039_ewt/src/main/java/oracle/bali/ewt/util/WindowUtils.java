package oracle.bali.ewt.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the toolkit's open windows and places windows on the screen.
 */
public final class WindowUtils
{
  private WindowUtils()
  {
  }

  /**
   * Notes a window the toolkit opened, until it is unregistered.
   */
  public static synchronized void registerWindow(Window window)
  {
    if (window != null && !_sWindows.contains(window))
      _sWindows.add(window);
  }

  public static synchronized void unregisterWindow(Window window)
  {
    _sWindows.remove(window);
  }

  /**
   * @return the windows registered and not yet unregistered
   */
  public static synchronized Window[] getRegisteredWindows()
  {
    return _sWindows.toArray(new Window[_sWindows.size()]);
  }

  /**
   * Centers <code>window</code> over <code>over</code> (over the screen
   * when that is null or not showing), keeping it on the screen.
   */
  public static void centerWindow(Window window, Component over)
  {
    Rectangle screen =
      GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
    Rectangle target = screen;

    if (over != null && over.isShowing())
    {
      Point p = over.getLocationOnScreen();
      target = new Rectangle(p.x, p.y, over.getWidth(), over.getHeight());
    }

    Dimension size = window.getSize();
    int x = target.x + (target.width - size.width) / 2;
    int y = target.y + (target.height - size.height) / 2;

    x = Math.max(screen.x, Math.min(x, screen.x + screen.width - size.width));
    y = Math.max(screen.y, Math.min(y, screen.y + screen.height - size.height));

    window.setLocation(x, y);
  }

  private static final List<Window> _sWindows = new ArrayList<Window>();
}
