/*
 * Resizes a lightweight window from the arrow keys. An action event starts reshaping, and then
 * each key press moves the width or height by a fixed step, clamps the result to the window's
 * minimum and maximum size, applies it and stores it as the new bounds. The key is then passed on
 * to the base class. The x and y values are never changed, so only the right and bottom edges
 * move.
 */
package oracle.ewt.lwAWT.lwWindow.laf;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

import oracle.ewt.lwAWT.lwWindow.LWWindow;

/**
 * This class is responsible for the keyboard input when resizing a LWWindow.
 */
final class KeyWindowResizer extends BaseWindowResizer
							implements ActionListener,
									   MouseListener
{
  public KeyWindowResizer(LWWindow window)
  {
    super(window);    
  }

  //----------------------------------------------------------------------------
  // Implementation of ActionListener
  //----------------------------------------------------------------------------


  public void actionPerformed(ActionEvent event)
  {
    this.beginReshaping();
  }

  //----------------------------------------------------------------------------
  // Implementation of KeyListener
  //----------------------------------------------------------------------------


  /**
   * Perform the actual resizing,
   * @param event is the event object
   */
  public void keyPressed(KeyEvent event)
  {
    Rectangle bounds = this.getWindowBounds();
    // Works on a copy, so the bounds returned by getWindowBounds are not changed before the new
    // size has been clamped.
    Rectangle newBounds = new Rectangle(bounds);

    // Any other key leaves the size unchanged, but it is still clamped and applied below.
    switch ( event.getKeyCode() )
    {
      case KeyEvent.VK_LEFT:
        newBounds.width -= _KEY_RESIZE_INCREMENT;
        break;
      case KeyEvent.VK_RIGHT:
        newBounds.width += _KEY_RESIZE_INCREMENT;
        break;
      case KeyEvent.VK_UP:
        newBounds.height -= _KEY_RESIZE_INCREMENT;
        break;
      case KeyEvent.VK_DOWN:
        newBounds.height += _KEY_RESIZE_INCREMENT;
        break;
    }

    LWWindow       window = this.getWindow();
    Dimension minimumSize = window.getMinimumSize();
    Dimension maximumSize = window.getMaximumSize();

    // For example, with a height of 105 and a minimum of 100, pressing Up gives 95, which is
    // raised back to 100.
    if ( newBounds.height < minimumSize.height )
    {
      newBounds.height = minimumSize.height;
    }
    else if ( newBounds.height > maximumSize.height )
    {
      newBounds.height = maximumSize.height;
    }

    if ( newBounds.width < minimumSize.width )
    {
      newBounds.width = minimumSize.width;
    }
    else if ( newBounds.width > maximumSize.width )
    {
      newBounds.width = maximumSize.width;
    }

    this.resizeWindow(newBounds.x, newBounds.y,
                      newBounds.width, newBounds.height);

    // Stores the applied bounds, so the next key press steps from the clamped size.
    this.setWindowBounds(newBounds);

    super.keyPressed(event);
  }

  //----------------------------------------------------------------------------
  // Overrides BaseWindowResizer
  //----------------------------------------------------------------------------
  /**
   * Determine the object that will receive event grabs.
   */
  protected MouseListener getMouseGrab()
  {
    // This resizer itself receives the mouse events that are grabbed while reshaping.
    return this;
  }

  //-------------------------------INSTANCE VARIABLES---------------------------
  // Constants for resizing
  private static final int _KEY_RESIZE_INCREMENT = 10;

};
