package oracle.ewt.lwAWT.lwWindow.laf;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import oracle.ewt.lwAWT.lwMenu.LWMenuBar;
import oracle.ewt.lwAWT.lwWindow.LWWindow;

/**
 * <code/> MouseWindowActivater activates the parent window of the <code/>
 * Component that fired the <code/> MouseEvent.
 */
final class MouseWindowActivater implements MouseListener, MouseMotionListener
{
  /**
   * The constructor is private, so getInstance is the only way to get an instance.
   */
  private MouseWindowActivater()
  {
  }

  /**
   * Every caller shares one listener, which is why the class keeps no per-window state.
   */
  public static MouseWindowActivater getInstance()
  {
    if (_sInstance == null)
    {
      _sInstance = new MouseWindowActivater();
    }
    return _sInstance;
  }

  //----------------------------------------------------------------------------
  // Implementations of MouseListener
  //----------------------------------------------------------------------------
  /**
   * Invoked when the mouse has been clicked on a component.
   */
  public void mouseClicked(MouseEvent event)
  {
    _consumeDisabledEvent(event);
  }


  /**
   * Invoked when the mouse enters a component.
   */
  public void mouseEntered(MouseEvent event)
  {
    _consumeDisabledEvent(event);
  }


  /**
   * Invoked when the mouse exits a component.
   */
  public void mouseExited(MouseEvent event)
  {
    _consumeDisabledEvent(event);
  }


  /**
   * This method activates the parent of the source of the event.
   */
  public void mousePressed(MouseEvent event)
  {
    // Skip presses that another listener already consumed.
    if ( event.isConsumed() )
    {
      return;
    }

    // event.getComponent() may be the window itself or any component nested in it.
    LWWindow window = _getWindow(event.getComponent());

    if (window != null)
    {
      // A press on a disabled window never activates it. It is consumed only when it lands in the
      // content or menubar, so presses elsewhere in the window still pass on.
      if (!window.isEnabled())
      {
        _consumeDisabledEvent(event);
      }
      else
      {
        window.setActive(true);
      }
    }
  }


  /**
   * Invoked when a mouse button has been released on a component.
   */
  public void mouseReleased(MouseEvent event)
  {
    _consumeDisabledEvent(event);
  }

  //----------------------------------------------------------------------------
  // Implementation of MouseMotionListener
  //----------------------------------------------------------------------------
  /**
   * Invoked when a mouse button is pressed on a component and then dragged.
   */
  public void mouseDragged(MouseEvent event)
  {
    _consumeDisabledEvent(event);
  }

  /**
   * Invoked when the mouse cursor has been moved onto a component
   * but no buttons have been pushed.
   */
  public void mouseMoved(MouseEvent event)
  {
    _consumeDisabledEvent(event);
  }

  //----------------------------------------------------------------------------
  // Private methods
  //----------------------------------------------------------------------------

  /**
   * Disables events on the contents (and menubar) of disabled windows
   * @param event the event object
   */
  private void _consumeDisabledEvent(MouseEvent event)
  {
    // Events that are already consumed need no further work.
    if (event.isConsumed())
    {
      return;
    }

    Component component = event.getComponent();

    // Find the window to which this event belongs
    LWWindow window = _getWindow(component);

    // If its disabled, check if the component is the contents
    // or menubar of the window.  If so, consume the event
    if ((window != null) &&
        !window.isEnabled() &&
        _isContentComponent(component, window))
    {
      event.consume();
    }
  }

  /**
   * Walks up the parent chain and returns the nearest LWWindow, which may be the component itself.
   * Returns null if no ancestor is an LWWindow.
   */
  private LWWindow _getWindow(Component component)
  {
    while (component != null)
    {
      if (component instanceof LWWindow)
      {
        return (LWWindow) component;
      }

      component = component.getParent();
    }

    return null;
  }

  /**
   * Is the specified component the content of the specified window or
   * is it the menubar or something in the menubar
   */
  private boolean _isContentComponent(Component component,
                                      LWWindow  window)
  {
    Component content = window.getContent();
    LWMenuBar menuBar = window.getMenuBar();

    // The component must be the window or lie inside it, or the walk never reaches the window.
    // When the component is the window itself, the result is false.
    while (component != window)
    {
      if ((component == content) || (component == menuBar))
      {
        return true;
      }

      component = component.getParent();
    }

    return false;
  }

  private static MouseWindowActivater _sInstance;
}
