package oracle.ewt.lwAWT.lwWindow.laf;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import oracle.ewt.event.tracking.MouseGrabProvider;
import oracle.ewt.event.tracking.TrackingUtils;
import oracle.ewt.lwAWT.lwWindow.Desktop;
import oracle.ewt.lwAWT.lwWindow.LWWindow;
import oracle.ewt.lwAWT.lwWindow.WindowManager;
import oracle.ewt.util.WindowUtils;

/**
 * This provides much of the functionality needed to use the keyboard to reshape/move Windows.
 */
abstract class BaseWindowReshaper
  implements KeyListener, WindowListener
{
  /**
   * The window may be null; getWindow then falls back to TitleBar.__getSystemPopupOwner().
   */
  public BaseWindowReshaper(LWWindow window)
  {
    _window = window;
  }

  //////////////////
  //
  // MouseListener implementation
  //
  /////////////////

  public void mousePressed(MouseEvent e)
  {
    // Used when a subclass's getMouseGrab returns this. Any unconsumed press cancels reshaping
    // without keeping the new state.
    if (e.isConsumed() == false)
    {
      endReshaping(false);
    }
  }

  public void mouseReleased(MouseEvent e)
  {
  }

  public void mouseEntered(MouseEvent e)
  {
  }

  public void mouseExited(MouseEvent e)
  {
  }

  public void mouseClicked(MouseEvent e)
  {
  }

  ////////////
  //
  // KeyListener implementation
  //
  ////////////

  /**
   * If a move/resize of the parent window is active, consume the event.
   */
  public void keyPressed(KeyEvent keyEvent)
  {
    // All keys are swallowed while this listener is attached, so the focus owner does not act on
    // them during reshaping.
    keyEvent.consume();
  }

  public void keyTyped(KeyEvent keyEvent)
  {
    keyEvent.consume();
  }

  public void keyReleased(KeyEvent keyEvent)
  {
    // Escape cancels and Enter keeps the new state. The event is consumed either way.
    if (keyEvent.isConsumed() == false)
    {
      int keyCode = keyEvent.getKeyCode();

      if (keyCode == KeyEvent.VK_ESCAPE)
      {
        endReshaping(false);
      }
      else if (keyCode == KeyEvent.VK_ENTER)
      {
        endReshaping(true);
      }
    }
    keyEvent.consume();
  }

  //
  // Protected methods
  //

  protected boolean beginReshaping()
  {
    // Returns false if reshaping is already active or the window cannot be reshaped. Keys are
    // taken from the focus owner at this moment. The heavyweight window listener cancels reshaping
    // on deactivation, closing or iconifying.
    if (!isReshaping() && isWindowReshapable())
    {
      _focusComp = getWindow().getFocusOwner();

      if (_focusComp != null)
      {
        _focusComp.addKeyListener(this);
      }

      // if the method does not return null, the BaseWindowReshaper will add it as a MouseGrab
      MouseListener ml = getMouseGrab();

      if (ml != null)
      {
        _mouseGrabProvider = TrackingUtils.getMouseGrabProvider(getWindow());
        if (_mouseGrabProvider != null)
        {
          _mouseGrabProvider.addMouseGrab(ml);
        }
      }

      _hwWindow = WindowUtils.getWindow(getWindow());
      if (_hwWindow != null)
      {
        _hwWindow.addWindowListener(this);
      }

      _reshaping = true;

      return true;
    }
    return false;
  }

  protected void endReshaping(boolean newWindowState)
  {
    // Does nothing when not reshaping. Each listener is removed and its reference cleared, so a
    // second call has no effect.
    if (isReshaping())
    {
      if (_focusComp != null)
      {
        _focusComp.removeKeyListener(this);
        _focusComp = null;
      }
      // if the method does not return null, the BaseWindowReshaper will remove it as a MouseGrab
      if (_mouseGrabProvider != null)
      {
        // getMouseGrab must return the same listener it returned in beginReshaping, or the grab is
        // not removed.
        _mouseGrabProvider.removeMouseGrab(BaseWindowReshaper.this.getMouseGrab());
        _mouseGrabProvider = null;
      }

      if (_hwWindow != null)
      {
        _hwWindow.removeWindowListener(this);
        _hwWindow = null;
      }
      _reshaping = false;
    }
  }

  /**
   * Returns the listener that should be added as a MouseGrab for the
   * duration the reshaping is active
   *
   * @return a MouseListener that should be added a MouseGrab for the
   *         duration the reshaping is active
   */
  protected MouseListener getMouseGrab()
  {
    return null;
  }

  protected LWWindow getWindow()
  {
    if (_window != null)
    {
      return _window;
    }
    return TitleBar.__getSystemPopupOwner();
  }

  /**
   * Returns the WindowManager for the Desktop.
   *
   * @return WindowManager for the Desktop
   */
  protected WindowManager getWindowManager()
  {
    Desktop desktop = getWindow().getDesktop();

    // Null when the window has no desktop.
    return desktop == null ? null : desktop.getWindowManager();
  }

  protected boolean isReshaping()
  {
    return _reshaping;
  }

  /**
   * Returns whether or not the window could be reshaped with the keyboard.
   * Subclasses should override this to specify the appropriate constraints.
   *
   * @return whether or not the window could be reshaped with the keyboard.
   */
  protected abstract boolean isWindowReshapable();

  /////////////
  //
  // WindowListener
  //
  /////////////

  public void windowActivated(WindowEvent e)
  {
  }

  public void windowDeactivated(WindowEvent e)
  {
    endReshaping(false);
  }

  public void windowOpened(WindowEvent e)
  {
  }

  public void windowClosing(WindowEvent e)
  {
    endReshaping(false);
  }

  public void windowClosed(WindowEvent e)
  {
  }

  public void windowIconified(WindowEvent e)
  {
    endReshaping(false);
  }

  public void windowDeiconified(WindowEvent e)
  {
  }

  ////////////
  //
  // Private fields
  //
  //////////////

  private boolean _reshaping;
  private LWWindow _window;
  private Component _focusComp;
  private MouseGrabProvider _mouseGrabProvider;
  private Window _hwWindow;
}
