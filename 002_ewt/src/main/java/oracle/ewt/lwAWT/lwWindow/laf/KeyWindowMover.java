package oracle.ewt.lwAWT.lwWindow.laf;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;

import oracle.ewt.lwAWT.lwWindow.Desktop;
import oracle.ewt.lwAWT.lwWindow.LWWindow;

/**
 * This class moves a window with the arrow keys.
 */
final class KeyWindowMover
  extends BaseWindowMover
  implements ActionListener, MouseListener
{
  /**
   * Moving starts only when actionPerformed calls beginReshaping.
   */
  public KeyWindowMover(LWWindow window)
  {
    super(window);
  }

  //////////////////
  //
  // ActionListener implementation
  //
  /////////////////

  /**
   * Starts moving the window.
   */
  public void actionPerformed(ActionEvent actionEvent)
  {
    beginReshaping();
  }

  ////////////
  //
  // KeyListener implementation (continued from BaseWindowMover)
  //
  ////////////

  /**
   * Scan the keystrokes and handle ARROWKEY moving.
   *
   * @see KeyEvent#VK_UP
   * @see KeyEvent#VK_DOWN
   * @see KeyEvent#VK_LEFT
   * @see KeyEvent#VK_RIGHT
   */
  public void keyPressed(KeyEvent keyEvent)
  {
    // Each arrow key moves the window 10 pixels. Any other key leaves the location unchanged and
    // is only passed on to the inherited handler.
    Point location = getWindowLocation();
    int newX = location.x;
    int newY = location.y;

    switch (keyEvent.getKeyCode())
    {
    case KeyEvent.VK_UP:
      newY -= _KEY_MOVE_INCREMENT;
      break;
    case KeyEvent.VK_DOWN:
      newY += _KEY_MOVE_INCREMENT;
      break;
    case KeyEvent.VK_LEFT:
      newX -= _KEY_MOVE_INCREMENT;
      break;
    case KeyEvent.VK_RIGHT:
      newX += _KEY_MOVE_INCREMENT;
      break;
    }

    if (newX != location.x || newY != location.y)
    {
      LWWindow window = getWindow();
      // At least 10 pixels of the window stay on the desktop's left side, and it never rises above
      // the top. Example: width 200 keeps newX at -190 or more.
      newX = Math.max(-(window.getSize().width) + _KEY_MOVE_INCREMENT, newX);
      newY = Math.max(0, newY);

      // Keep the window within the Desktop
      Desktop desktop = window.getDesktop();
      Component desktopComponent = desktop.getDesktopComponent();
      Dimension size = desktopComponent.getSize();
      // Example: an 800x600 desktop keeps x at most 790 and y at most 590, so the window can still
      // be grabbed.
      newX = Math.min(newX, size.width - _KEY_MOVE_INCREMENT);
      newY = Math.min(newY, size.height - _KEY_MOVE_INCREMENT);

      setWindowLocation(newX, newY);
      // The location is stored first, then the manager redraws the XOR outline at the new point.
      desktop.getWindowManager().moveWindow(window, newX, newY);
    }
    super.keyPressed(keyEvent);
  }

  ///////////
  //
  // Protected methods (continued from BaseWindowMover)
  //
  //////////

  protected MouseListener getMouseGrab()
  {
    // Returning this makes a mouse press outside the window cancel the keyboard move.
    return this;
  }

  ///////
  //
  // KeyWindowMover-specific constants
  //
  ///////

  private final static int _KEY_MOVE_INCREMENT = 10;
}
