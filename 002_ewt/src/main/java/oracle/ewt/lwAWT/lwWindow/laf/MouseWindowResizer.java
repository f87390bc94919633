package oracle.ewt.lwAWT.lwWindow.laf;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import oracle.ewt.lwAWT.lwWindow.LWWindow;
import oracle.ewt.util.InputEventUtils;

/**
 * This class is responsible for the mouse input when resizing a LWWindow.
 */
public final class MouseWindowResizer extends BaseWindowResizer
							   implements MouseListener, MouseMotionListener
{
  /**
   * Resizes an LWWindow when one of its edges or corners is dragged with the left mouse button.
   */
  public MouseWindowResizer(LWWindow window)
  {
    super(window);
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
    this._updateCursor(event, this.isWindowReshapable());
  }


  /**
   * Invoked when the mouse exits a component.
   */
  public void mouseExited(MouseEvent event)
  {
    Component component = event.getComponent();
    // Leaving the component always restores the default cursor, whether or not the window is
    // reshapable.
    component.setCursor(Cursor.getDefaultCursor());
  }


  /**
   * Invoked when a mouse button has been pressed on a component.
   */
  public void mousePressed(MouseEvent event)
  {
    // If we're already resizing a window, end the resize
    if (this.isReshaping())
    {
      // A press during a resize cancels it without committing, and the press is consumed.
      this.endReshaping(false);
      event.consume();
      return;
    }

    if (!InputEventUtils.isLeftMouseButton(event))
    {
      return;
    }

    // Only the left button starts a resize.
    this._beginResizing(event);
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
    if (!this.isReshaping())
    {
      return;
    }

    // Offsets are measured in the source component's coordinates from the point where the press
    // started.
    int dx = event.getX() - _initialMouseX;
    int dy = event.getY() - _initialMouseY;

    Rectangle bounds = this.getWindowBounds();
    int       x      = bounds.x;
    int       y      = bounds.y;
    int       width  = bounds.width;
    int       height = bounds.height;

    // Dragging the north or west edge moves the origin and changes the size by the opposite
    // amount, so the far edge stays put. With NORTH and dy -15, y goes from 100 to 85 and height
    // from 200 to 215.
    if ( (_resizeOrientation & _NORTH) != 0 )
    {
      y += dy;
      height -= dy;
    }

    if ( (_resizeOrientation & _WEST) != 0 )
    {
      x += dx;
      width -= dx;
    }

    if ( (_resizeOrientation & _SOUTH) != 0 )
    {
      height += dy;
    }

    if ( (_resizeOrientation & _EAST) != 0)
    {
      width += dx;
    }

    LWWindow       window = this.getWindow();
    Dimension minimumSize = window.getMinimumSize();
    Dimension maximumSize = window.getMaximumSize();

    // If a dimension is out of bounds, readjust the position
    if ( height < minimumSize.height )
    {
      height = minimumSize.height;
      if ( (_resizeOrientation & _NORTH) != 0 )
      {
        y = bounds.y + bounds.height - height;
      }
    }
    else if ( height > maximumSize.height )
    {
      height = maximumSize.height;
      if ( (_resizeOrientation & _NORTH) != 0 )
      {
        y = bounds.y + bounds.height - height;
      }
    }

    // The width is clamped the same way, and x is recomputed so the right edge stays fixed when
    // dragging west.
    if ( width < minimumSize.width )
    {
      width = minimumSize.width;
      if ( (_resizeOrientation & _WEST) != 0 )
      {
        x = bounds.x + bounds.width - width;
      }
    }
    else if ( width > maximumSize.width )
    {
      width = maximumSize.width;
      if ( (_resizeOrientation & _WEST) != 0 )
      {
        x = bounds.x + bounds.width - width;
      }
    }

    this.resizeWindow(x, y, width, height);
  }


  /**
   * Invoked when the mouse cursor has been moved onto a component
   * but no buttons have been pushed.
   */
  public void mouseMoved(MouseEvent event)
  {
    this._updateCursor(event, this.isWindowReshapable());
  }



  //----------------------------------------------------------------------------
  // Overrides BaseWindowResizer
  //----------------------------------------------------------------------------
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

  private void _beginResizing(MouseEvent event)
  {
    // The start point and orientation are recorded only if beginReshaping succeeds. Otherwise
    // isReshaping stays false and drags are ignored.
    if (this.beginReshaping())
    {
      _initialMouseX = event.getX();
      _initialMouseY = event.getY();

      // Figure out what sort of resize we're doing
      Component component = (Component) event.getSource();
      // The orientation is fixed at the press and used for the whole drag, even if the mouse
      // leaves the border.
      _resizeOrientation = _getOrientation(component,
                                           _initialMouseX,
                                           _initialMouseY);
    }
  }


  private void _updateCursor(MouseEvent event, boolean windowIsReshapable)
  {
    Component component = (Component) event.getSource();
    // A window that cannot be reshaped always shows the default cursor.
    int cursorType = Cursor.DEFAULT_CURSOR;

    if (windowIsReshapable)
    {
      // Figure out what sort of resize we're doing
      int orientation = _getOrientation(component, event.getX(), event.getY());

      switch (orientation)
      {
        case _NORTHWEST:
          cursorType = Cursor.NW_RESIZE_CURSOR;
          break;

        case _NORTHEAST:
          cursorType = Cursor.NE_RESIZE_CURSOR;
          break;

        case _SOUTHWEST:
          cursorType = Cursor.SW_RESIZE_CURSOR;
          break;

        case _SOUTHEAST:
          cursorType = Cursor.SE_RESIZE_CURSOR;
          break;

        case _NORTH:
          cursorType = Cursor.N_RESIZE_CURSOR;
          break;

        case _SOUTH:
          cursorType = Cursor.S_RESIZE_CURSOR;
          break;

        case _WEST:
          cursorType = Cursor.W_RESIZE_CURSOR;
          break;

        case _EAST:
          cursorType = Cursor.E_RESIZE_CURSOR;
          break;
      }
    }

    Cursor cursor = component.getCursor();

    // Only replace the cursor when its type changes.
    if ((cursor == null) || (cursor.getType() != cursorType))
    {
      cursor = Cursor.getPredefinedCursor(cursorType);
      component.setCursor(cursor);
    }
  }

  /**
   * Determine what orientation the resize operation will take place,
   * given the last Point of the Event.
   * @return _NORTHWEST, _NORTHEAST, _SOUTHWEST,
   * 	       _SOUTHEAST, _NORTH, _SOUTH, _WEST, _EAST
   */
  private int _getOrientation(Component component, int x, int y)
  {
    // A point inside all the insets matches no band and is reported as _NORTH.
    int orientation = _NORTH;

    Dimension size = component.getSize();

    // A Container uses its own insets as the border width. Any other component uses 2 pixels on
    // each side.
    Insets insets = (component instanceof Container) ?
                       ((Container) component).getInsets() :
                       _sDefaultInsets;

    // The top and bottom bands are tested before the sides. Within a band, the first or last 20
    // pixels count as a corner. With a width of 300, a top-band x of 285 is at least 280, so it
    // gives _NORTHEAST.
    if ( y < insets.top )
    {
      if ( x < _RESIZE_HANDLE_SIZE )
      {
        orientation = _NORTHWEST;
      }
      else if ( x >= (size.width - _RESIZE_HANDLE_SIZE) )
      {
        orientation = _NORTHEAST;
      }
      else
      {
        orientation = _NORTH;
      }
    }
    else if ( y >= (size.height - insets.bottom) )
    {
      if ( x < _RESIZE_HANDLE_SIZE )
      {
        orientation = _SOUTHWEST;
      }
      else if ( x >= (size.width - _RESIZE_HANDLE_SIZE) )
      {
        orientation = _SOUTHEAST;
      }
      else
      {
        orientation = _SOUTH;
      }
    }
    else if ( x < insets.left )
    {
      if ( y < _RESIZE_HANDLE_SIZE )
      {
        orientation = _NORTHWEST;
      }
      else if ( y >= (size.height - _RESIZE_HANDLE_SIZE) )
      {
        orientation = _SOUTHWEST;
      }
      else
      {
        orientation = _WEST;
      }
    }
    else if ( x >= (size.width - insets.right) )
    {
      if ( y < _RESIZE_HANDLE_SIZE )
      {
        orientation = _NORTHEAST;
      }
      else if ( y >= (size.height - _RESIZE_HANDLE_SIZE) )
      {
        orientation = _SOUTHEAST;
      }
      else
      {
        orientation = _EAST;
      }
    }

    return orientation;
  }



  //-------------------------------INSTANCE VARIABLES---------------------------

  // The starting point of the resize operation.
  private int _initialMouseX;
  private int _initialMouseY;

  // The orientation in which the window is being resized
  private int _resizeOrientation;

  // Constants for resizing
  private static final int _NORTH 	  = 1;
  private static final int _SOUTH 	  = 2;
  private static final int _EAST  	  = 4;
  private static final int _WEST  	  = 8;
  private static final int _NORTHEAST = (_NORTH | _EAST);
  private static final int _NORTHWEST = (_NORTH | _WEST);
  private static final int _SOUTHEAST = (_SOUTH | _EAST);
  private static final int _SOUTHWEST = (_SOUTH | _WEST);
  /**
   * This is the length along an edge, in pixels, that counts as a corner.
   */
  private static final int _RESIZE_HANDLE_SIZE = 20;

  // A default Insets used when the Component isn't a Container.
  private static final Insets _sDefaultInsets = new Insets(2, 2, 2, 2);

};
