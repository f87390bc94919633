package oracle.ewt.lwAWT.lwWindow.laf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import oracle.ewt.lwAWT.lwWindow.Desktop;
import oracle.ewt.lwAWT.lwWindow.LWWindow;
import oracle.ewt.util.InputEventUtils;

/**
 * Moves an LWWindow when its title bar is dragged with the left mouse button. The move starts on
 * the first drag after a single left press.
 */
class MouseWindowMover extends BaseWindowMover
							  implements MouseListener,
										 MouseMotionListener
{
  public MouseWindowMover(LWWindow window, TitleBar bar)
  {
    super(window);
    _titleBar = bar;
  }



  //----------------------------------------------------------------------------
  // Implementation of MouseListener
  //----------------------------------------------------------------------------

  /**
   * Invoked when the mouse has been clicked on a component.
   */
  public void mouseClicked(MouseEvent event)
  {
    // do nothing
  }


  /**
   * Invoked when the mouse enters a component.
   */
  public void mouseEntered(MouseEvent event)
  {
    // do nothing
  }


  /**
   * Invoked when the mouse exits a component.
   */
  public void mouseExited(MouseEvent event)
  {
    // do nothing
  }


  /**
   * Invoked when a mouse button has been pressed on a component.
   */
  public void mousePressed(MouseEvent event)
  {
    // If we're already moving a window, end the move
    if (this.isReshaping())
    {
      // A press during a move cancels it without committing, and the press is consumed so nothing
      // else acts on it.
      this.endReshaping(false);
      event.consume();
      return;
    }

    if (!InputEventUtils.isLeftMouseButton(event))
    {
      return;
    }
    // Double clicks neither record a start point nor arm the title bar, so a following drag does
    // not move the window.
    if ((event.getClickCount() > 1))
    {
      return;
    }

    // Keep track of the point we clicked
    _initialMousePos = this._getTranslatedPoint(event);
    // Set "armed" state for the title bar
     _titleBar.setArmed(true);
  }


  /**
   * Invoked when a mouse button has been released on a component.
   */
  public void mouseReleased(MouseEvent event)
  {
    if (!InputEventUtils.isLeftMouseButton(event))
    {
      return;
    }
    if ((event.getClickCount() > 1))
    {
      return;
    }

    this.endReshaping(true);
  }


  //----------------------------------------------------------------------------
  // Implementation of MouseMotion Listener
  //----------------------------------------------------------------------------

  /**
   * Invoked when a mouse button is pressed on a component and then dragged.
   */
  public void mouseDragged(MouseEvent event)
  {
    // Don't handle dragged events unless the window can be reshaped.
    if ( !this.isWindowReshapable() )
    {
      return;
    }
    if (!InputEventUtils.isLeftMouseButton(event))
    {
      return;
    }
    // Without an accepted press there is no start point, so the drag is ignored.
    if (_initialMousePos == null)
    {
      return;
    }
    // Reshaping begins on the first drag, not on the press, so a plain click never starts a move.
    if (!isReshaping())
    {
      beginReshaping();
    }
    // Translate the mouse position to window coordinates
    Point newMousePos = this._getTranslatedPoint(event);

    LWWindow window = this.getWindow();

    // Start the move
    Point location = this.getWindowLocation();

    Desktop desktop = window.getDesktop();
    if ( desktop == null )
    {
      return;
    }
    Dimension desktopSize = desktop.getDesktopComponent().getSize();

    // Clamp the mouse so the grabbed point stays within the desktop, from 0 to its width and
    // height. For example, with location.x 50 and a start x of 30, mouse x -70 becomes -50. That
    // gives dx -80 and newX -30, which puts the grabbed point at desktop x 0.
    if((newMousePos.x + location.x) < 0)
    {
      newMousePos.x = - location.x;
    }
    else if((newMousePos.x + location.x) > desktopSize.width)
    {
      newMousePos.x = desktopSize.width - location.x;
    }

    if((newMousePos.y + location.y) < 0)
    {
      newMousePos.y = - location.y;
    }
    else if((newMousePos.y + location.y) > desktopSize.height)
    {
      newMousePos.y = desktopSize.height - location.y;
    }

    // The offset is measured from the start point in window coordinates, so the grabbed point
    // follows the mouse.
    int dx = (newMousePos.x - _initialMousePos.x);
    int dy = (newMousePos.y - _initialMousePos.y);

    // compute new location
    int newX = location.x + dx;
    int newY = location.y + dy;

    desktop.getWindowManager().moveWindow(window, newX, newY);
  }


  /**
   * Invoked when the mouse cursor has been moved onto a component
   * but no buttons have been pushed.
   */
  public void mouseMoved(MouseEvent event)
  {
    // do nothing
  }

  //----------------------------------------------------------------------------
  // Overrides BaseWindowMover
  //----------------------------------------------------------------------------
  /**
   * Perform necessary clean-up.
   */
  protected void endReshaping(boolean commitReshape)
  {
    // Clearing the start point after the base clean-up means later drags do nothing until a new
    // single left press.
    super.endReshaping(commitReshape);

    _titleBar.setArmed(false);
    _initialMousePos = null;
  }


  /**
   * Determine the object that will receive event grabs.
   */
  protected MouseListener getMouseGrab()
  {
    return this;
  }

  //----------------------------------------------------------------------------
  // Private methods
  //----------------------------------------------------------------------------
  private Point _getTranslatedPoint(MouseEvent event)
  {
    LWWindow  window = this.getWindow();
    // The source must be the window or a component inside it for the loop below to end.
    Component source = (Component) event.getSource();

    int x = event.getX();
    int y = event.getY();

    // Translate the coordinates from the source component to coordinates
    // relative to the window in which the event ocurred.
    while (source != window)
    {
      // Each location is relative to its parent, so adding them up converts the point into window
      // coordinates.
      Point location = source.getLocation();
      x += location.x;
      y += location.y;

      source = source.getParent();
    }

    return new Point(x, y);
  }

  //-------------------------------INSTANCE VARIABLES---------------------------
  // The initial point of the mouse drag
  private Point _initialMousePos;

  private TitleBar _titleBar;
}
