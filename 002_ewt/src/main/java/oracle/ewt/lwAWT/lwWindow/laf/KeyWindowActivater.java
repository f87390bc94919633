package oracle.ewt.lwAWT.lwWindow.laf;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import oracle.ewt.lwAWT.lwWindow.Desktop;
import oracle.ewt.lwAWT.lwWindow.LWWindow;
import oracle.ewt.lwAWT.lwWindow.WindowManager;
import oracle.ewt.util.InputEventUtils;

/*
 * A final, static KeyListener, used for activate windows when keyboard navigation
 * is used.
 *
 * Note that this is a static, final, explicitly-created, reusable listener among
 * Windows.
 */
final class KeyWindowActivater implements KeyListener
{
  /**
   * Only one instance of this should ever be used.
   */
  public static KeyWindowActivater getInstance()
  {
    if (_sInstance == null)
    {
      _sInstance = new KeyWindowActivater();
    }
    return _sInstance;
  }

  ///////////
  //
  //  KeyPressEvent handler
  //
  ///////////

  /**
   * Processes only keypresses that the BaseWindowManager is interested in
   * (namely, the forward and backward window navigation keys).  Otherwise,
   * ignores it.
   */
  public void keyPressed(KeyEvent keyEvent)
  {
    // The event source must be a Component. The nearest LWWindow ancestor, including the source
    // itself, decides which desktop's manager navigates.
    LWWindow window = _getWindow((Component)(keyEvent.getSource()));

    if (window == null)
    {
      return;
    }
    Desktop desktop = window.getDesktop();

    if (desktop == null)
    {
      return;
    }

    WindowManager windowManager = desktop.getWindowManager();

    // Navigation keys are consumed so the focused component does not handle them too.
    if (_isForwardNavigationKey(keyEvent))
    {
      windowManager.transferActivationForward();
      keyEvent.consume();
    }
    else if (_isBackwardNavigationKey(keyEvent))
    {
      windowManager.transferActivationBackward();
      keyEvent.consume();
    }
  }

  public void keyTyped(KeyEvent keyEvent)
  {
    // The typed and released events of a navigation key are consumed as well; only the press acts.
    if (_isForwardNavigationKey(keyEvent) ||
        _isBackwardNavigationKey(keyEvent))
    {
      keyEvent.consume();
    }
  }

  public void keyReleased(KeyEvent keyEvent)
  {
    if (_isForwardNavigationKey(keyEvent) ||
        _isBackwardNavigationKey(keyEvent))
    {
      keyEvent.consume();
    }
  }

  ////////////
  //
  // Private Methods
  //
  ////////////////

  private KeyWindowActivater()
  {
  }

  private boolean _isBackwardNavigationKey(KeyEvent keyEvent)
  {
    // Both navigation keys are Tab; only the modifier set tested here tells backward from forward.
    return (keyEvent.getKeyCode() == KeyEvent.VK_TAB &&
            InputEventUtils.getMods(keyEvent) == 3);
  }

  private boolean _isForwardNavigationKey(KeyEvent keyEvent)
  {
    return (keyEvent.getKeyCode() == KeyEvent.VK_TAB &&
            InputEventUtils.getMods(keyEvent) == 2);
  }

  /**
   * Tries to access a surrounding Window of the Component.
   */
  private LWWindow _getWindow(Component component)
  {
    // try to find parentwindow
    Component curComponent = component;
    while (curComponent != null)
    {
      if (curComponent instanceof LWWindow)
      {
        return (LWWindow)curComponent;
      }
      curComponent = curComponent.getParent();
    }
    return null;
  }

  //
  // Static Private
  //
  private static KeyWindowActivater _sInstance = null;
}
