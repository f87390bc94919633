package oracle.bali.ewt.dnd;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;

@Deprecated
class DnDUtils
{
  /**
   * Returns the EWT drop target, if any, for the specified component.
   */
  public static DropTarget getEWTDropTarget(
    Component component)
  {
    // Only JComponents can carry an EWT drop target, so any other component, including null,
    // yields null.
    if (component instanceof JComponent)
    {
      return JFCSupport.getEWTDropTarget((JComponent) component);
    }

    return null;
  }


  /**
   * Paints the given rectangle, in the component's own coordinates, right away rather than
   * queueing a repaint.
   */
  public static void paintImmediate(
    Component component,
    int x,
    int y,
    int width,
    int height)
  {
    if (component instanceof JComponent)
    {
      ((JComponent) component).paintImmediately(x, y, width, height);
    }
    // for Swing, paint will happen on the content pane, so try to
    // arrange that in a direct manner
    else if (component instanceof RootPaneContainer)
    {
      // Swing windows paint through their content pane, so the rectangle is shifted into the
      // content pane's coordinates and painting is delegated to it.
      Container jc = ((RootPaneContainer) component).getContentPane();
      Container parent = jc;


      // compute the coordinates of the new component
      while (parent != component)
      {
        // Each step subtracts one ancestor's offset; for example, with a content pane at (0,20)
        // inside a root pane at (4,30), window point (10,60) becomes (6,10). The loop assumes the
        // content pane sits under the window, or it would run off the top of the hierarchy.
        Point location = parent.getLocation();
        x -= location.x;
        y -= location.y;

        parent = parent.getParent();
      }

      paintImmediate(jc, x, y, width, height);
    }
    else
    {
      // Fallback for heavyweight components. The clip limits update() to the requested rectangle,
      // and the finally block releases the graphics even if update throws.
      Graphics g = component.getGraphics();
      try
      {
        g.clipRect(x, y, width, height);
        component.update(g);
      }
      finally
      {
        g.dispose();
      }
    }
  }


  /**
   * Sets an EWT drop target for the specified component. Only Swing
   * JComponents are supported.
   */
  public static void setEWTDropTarget(
    Component     component,
    DropTarget    target)
  {
    // Null is rejected up front with NullPointerException, before the type check would report it
    // as an illegal type.
    if (component == null)
      throw new NullPointerException();

    if (component    instanceof JComponent)
    {
      JFCSupport.setEWTDropTarget((JComponent)component, target);
    }
    else
    {
      throw new IllegalArgumentException("Illegal component type");
    }
  }

  /**
   * Returns the topmost parent for the specified component (container),
   * and converts the coordinate into that of the parent.  Note that
   * the component returned may not be a component that was registered
   * as a drop target! This method is used primarily when computing
   * the "leaf" component that a drop event has occurred on top of
   * when derived from the AWT.
   */
  public static Component getTopmostParent(Component component, Point local)
  {
    int x = local.x;
    int y = local.y;


    // The climb stops at a Window, a heavyweight component, or a component with no parent. The
    // point gathers each lightweight component's offset, so it ends in the coordinates of the
    // component returned.
    while (   !(component instanceof Window)
           && (component != null)
           && JComponent.isLightweightComponent(component))
    {
      Container parent = component.getParent();
      if (parent == null)
        break;

      Point location = component.getLocation();
      x += location.x;
      y += location.y;
      component = parent;
    }

    // The caller's point is changed in place, so after the call it is relative to the returned
    // component.
    local.x = x;
    local.y = y;

    return component;
  }

  /**
   * Returns the "leaf" component starting with the input component
   * (the "root", if you will).  Returns the target component, and
   * updates the local point that was passed in (which identifies
   * the coordinate in the input component) to the coordinates
   * in the target component.  This method assumes that children
   * components never exist outside the client area of their parents.
   * <p>
   * The component to treated as the first component may need to
   * be the topmost parent of the current target component, which
   * may not be the same component registered as the current target.
   */
  public static Component getTargetComponentOutside(
    Component component,
    Point     local)
  {
    // find the topmost parent
    Component topParent = getTopmostParent(component, local);
    // Starting from the topmost parent lets the search reach siblings of the registered target
    // that lie under the point.
    return getTargetComponent(topParent, local);
  }

  /**
   * Returns the "leaf" component starting with the input component
   * (the "root", if you will).  Returns the target component, and
   * updates the local point that was passed in (which identifies
   * the coordinate in the input component) to the coordinates
   * in the target component.  This method assumes that children
   * components never exist outside the client area of their parents.
   */
  public static Component getTargetComponent(
      Component component,
      Point     local)
  {
    // This stays null, so the child == target test below never matches.
    Component target  = null;

    int x = local.x;
    int y = local.y;

    // iterate over the children of this container
    if (component instanceof Container)
    {
      Container container = (Container) component;

      // hold the tree lock for the duration of this search, to
      // make sure it doesn't change out from under us
      synchronized (container.getTreeLock())
      {
        // Children are checked in index order, and the first visible one containing the point
        // wins, so the lowest index takes precedence where children overlap.
        int count = container.getComponentCount();

        // iterate over each child
        for (int i = 0; i < count; i++)
        {
          Component child = container.getComponent(i);

          // is the child visible?
          if (!child.isVisible())
            continue;

          // Skip over the glass pane, which would otherwise block us
          // from finding the true leaf component.
          if (child instanceof JPanel)
          {
            // A JPanel is skipped only when it is its parent root pane's glass pane. Other panels
            // are searched as usual.
            Container parent = child.getParent();
            if (parent instanceof JRootPane)
            {
              JRootPane rootPane = (JRootPane) parent;
              if (rootPane.getGlassPane() == child)
              {
                continue;
              }
            }
          }

          // is the child the same component as the target?
          if (child == target)
            continue;

          Point location = child.getLocation();
          int   childX   = x - location.x;
          int   childY   = y - location.y;

          // contains() is given child-relative coordinates. On a hit the point is rewritten before
          // recursing, so at the end local is relative to the leaf returned.
          if (child.contains(childX, childY))
          {
            local.x = childX;
            local.y = childY;

            // check to see if the component has any descendents
            return getTargetComponent(child, local);
          }
        }
      }
    }

    // Reached when no visible child contains the point, or the component is not a Container; local
    // is then left unchanged.
    return component;
  }

  /**
   * Returns the set of "default" actions, depending on the platform
   * type and current drop modifier flags.
   */
  public static int getDefaultActions(int eventModifiers)
  {
    // With no modifier the result is copy-or-move. Ctrl on Solaris and Windows, or Alt on Mac,
    // narrows it to copy only. Any other OS value keeps copy-or-move.
    int defaultActions = DnDConstants.ACTION_COPY_OR_MOVE;

    switch (_getOS())
    {
      case _SOLARIS_OS :
      case _WINDOWS_OS :
        if ((eventModifiers & InputEvent.CTRL_MASK) != 0)
        {
          defaultActions = DnDConstants.ACTION_COPY;
        }
        break;
      case _MAC_OS :
        if ((eventModifiers & InputEvent.ALT_MASK) != 0)
        {
          defaultActions = DnDConstants.ACTION_COPY;
        }
        break;
    }

    return defaultActions;
  }

  /**
   * Return the current OS variant we are using. Cache the result.
   */
  private static int _getOS()
  {
    // Zero means not yet computed, since the OS constants start at 1. The field is not
    // synchronized, but concurrent callers compute the same value, so a repeated computation does
    // no harm.
    int os = _sOSVariant;

    if (os == 0)
    {
      // Default value.
      os = _WINDOWS_OS;

      String osName = null;

      try
      {
        // If the property cannot be read, the Windows default is kept. Any name that is not
        // Solaris or Mac is also treated as Windows.
        osName = System.getProperty("os.name");
      }
      catch (SecurityException se)
      {
        // Assume windows.
      }

      if (osName != null)
      {
        if (osName.startsWith("Solaris"))
        {
          os = _SOLARIS_OS;
        }
        else if (osName.startsWith("Mac"))
        {
          os = _MAC_OS;
        }
      }

      // Cache operating system.
      _sOSVariant = os;
    }

    return os;
  }

  private static final int _SOLARIS_OS = 1;
  private static final int _MAC_OS     = 2;
  private static final int _WINDOWS_OS = 3;
  private static int _sOSVariant;
}
