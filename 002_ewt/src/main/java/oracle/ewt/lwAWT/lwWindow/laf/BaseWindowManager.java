/*
 * Manages the windows of one desktop. It keeps two ordered lists of the desktop's windows, tracks
 * the single active window, and moves activation through those lists while honouring modal
 * leaders. Move and resize gestures draw an XOR outline on the desktop between a begin call and
 * its matching end call. Each update draws the previous outline again to erase it, so the calls
 * must stay paired. Maximize and minimize store the window's earlier bounds as a client property,
 * which the restore methods apply again. setDesktop must run before the window and activation
 * methods, because it creates the lists they use.
 */
package oracle.ewt.lwAWT.lwWindow.laf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Enumeration;
import java.util.Vector;

import oracle.ewt.event.tracking.MouseGrabProvider;
import oracle.ewt.event.tracking.TrackingUtils;
import oracle.ewt.graphics.GraphicUtils;
import oracle.ewt.lwAWT.KeyProcessor;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.lwAWT.lwMenu.LWMenuBar;
import oracle.ewt.lwAWT.lwWindow.Desktop;
import oracle.ewt.lwAWT.lwWindow.DesktopEvent;
import oracle.ewt.lwAWT.lwWindow.DesktopListener;
import oracle.ewt.lwAWT.lwWindow.LWWindow;
import oracle.ewt.lwAWT.lwWindow.WindowManager;
import oracle.ewt.lwAWT.lwWindow.WindowType;

public class BaseWindowManager
  implements WindowManager, DesktopListener, ComponentListener
{
  /**
   * Switching desktops detaches the listener, key listener and mouse grab from the old desktop and
   * drops its lists. It then rebuilds both lists from the new desktop's windows in enumeration
   * order. Passing the desktop already held does nothing.
   */
  public void setDesktop(Desktop desktop)
  {
    if (desktop != _desktop)
    {
      if (_desktop != null)
      {
        _activationList = null;
        _navigationList = null;
        _activeWindow = null;
        _desktop.removeDesktopListener(this);
        _removeMouseGrab();

        if (_desktop instanceof KeyProcessor)
        {
          ((KeyProcessor)_desktop).removePostKeyListener(KeyWindowActivater.getInstance());
        }
      }
      _desktop = desktop;
      if (desktop != null)
      {
        Enumeration<LWWindow> windows = desktop.getWindows();
        _activationList = new Vector<LWWindow>(1);
        _navigationList = new Vector<LWWindow>(1);

        // Windows already on the desktop are listed here but are not registered for component
        // events; only windowAdded registers that listener.
        while (windows.hasMoreElements())
        {
          final LWWindow window = windows.nextElement();

          _activationList.addElement(window);
          _navigationList.addElement(window);

          // If several windows report themselves active, the last one enumerated becomes the
          // tracked active window.
          if (window.isActive())
          {
            _activeWindow = window;
          }
        }
        _addMouseGrab();
        desktop.addDesktopListener(this);

        if (desktop instanceof KeyProcessor)
        {
          ((KeyProcessor)desktop).addPostKeyListener(KeyWindowActivater.getInstance());
        }
      }
    }
  }

  ///////////////
  //
  // WindowManager methods
  //
  ///////////////

  public void beginResizingWindow(LWWindow window)
  {
    // _resizeRect is set here and read by resizeWindow and endResizingWindow, so those must follow
    // this call.
    window.setReshaping(true);
    _resizeRect = window.getBounds();
    _drawResizeBorder(window, _resizeRect.x,
                      _resizeRect.y, _resizeRect.width, _resizeRect.height);
  }

  public void resizeWindow(LWWindow window,
                           int newX, int newY, int newWidth, int newHeight)
  {
    // clear old resize region
    _drawResizeBorder(window,
                      _resizeRect.x, _resizeRect.y,
                      _resizeRect.width, _resizeRect.height);

    // The new rectangle is clamped against the desktop's size so that at least the border
    // thickness stays on the desktop.
    Dimension dDim = window.getDesktop().getDesktopComponent().getSize();

    // The left edge is pinned to 0 only while it moves further left past the previous edge.
    // Reducing the width by the same amount keeps the right edge fixed: x -5 with width 100
    // becomes x 0 with width 95.
    if (newX < _resizeRect.x && newX < 0)
    {
      newWidth += newX;
      newX = 0;
    }
    else if (newX > (dDim.width -  _RESIZE_BORDER_THICKNESS))
    {
      newX = dDim.width -  _RESIZE_BORDER_THICKNESS;
    }

    if (newY < _resizeRect.y && newY < 0)
    {
      newHeight += newY;
      newY = 0;
    }
    else if (newY > (dDim.height -  _RESIZE_BORDER_THICKNESS))
    {
      newY = dDim.height -  _RESIZE_BORDER_THICKNESS;
    }

    // The width is cut only when the right edge grows past both its previous position and the
    // desktop edge. On a 500-wide desktop, x 450 with width 80 becomes width 50. A right edge left
    // of the border thickness is pushed back to it.
    if (newX + newWidth > _resizeRect.x + _resizeRect.width &&
        newX + newWidth > dDim.width)
    {
      newWidth = dDim.width - newX;
    }
    else if (newX + newWidth < _RESIZE_BORDER_THICKNESS)
    {
      newWidth = _RESIZE_BORDER_THICKNESS - newX;
    }
    if (newY + newHeight > _resizeRect.y + _resizeRect.height &&
        newY + newHeight > dDim.height)
    {
      newHeight = dDim.height - newY;
    }
    else if (newY + newHeight < _RESIZE_BORDER_THICKNESS)
    {
      newHeight = _RESIZE_BORDER_THICKNESS - newY;
    }

    // Storing the clamped rectangle lets the next call erase exactly the outline drawn below.
    _resizeRect.x = newX;
    _resizeRect.y = newY;
    _resizeRect.width = newWidth;
    _resizeRect.height = newHeight;

    _drawResizeBorder(window,
                      _resizeRect.x, _resizeRect.y,
                      _resizeRect.width, _resizeRect.height);
  }

  public void endResizingWindow(LWWindow window, boolean keepBounds)
  {
    // clear resize region
    _drawResizeBorder(window,
                      _resizeRect.x, _resizeRect.y,
                      _resizeRect.width, _resizeRect.height);

    // The window takes the outlined bounds only when keepBounds is true. Reshaping mode is cleared
    // either way.
    if (keepBounds)
    {
      window.setBounds(_resizeRect.x, _resizeRect.y,
                       _resizeRect.width, _resizeRect.height);
      window.validate();
    }
    window.setReshaping(false);
  }

  public void beginMovingWindow(LWWindow window)
  {
    window.setReshaping(true);
    Dimension cSize = window.getSize();
    // Only the location is tracked during a move. The size is read from the window on each call,
    // so it must not change mid-move or the erasing draw will not cancel the previous one.
    _movePoint = window.getLocation();
    _drawResizeBorder(window,
                      _movePoint.x, _movePoint.y, cSize.width, cSize.height);
  }

  /**
   * No clamping is done here, unlike resizeWindow; the given point is outlined as is.
   */
  public void moveWindow(LWWindow window, int newX, int newY)
  {
    Dimension cSize = window.getSize();
    _drawResizeBorder(window,
                      _movePoint.x, _movePoint.y, cSize.width, cSize.height);
    _movePoint.x = newX;
    _movePoint.y = newY;
    _drawResizeBorder(window,
                      _movePoint.x, _movePoint.y, cSize.width, cSize.height);
  }

  public void endMovingWindow(LWWindow window, boolean keepLocation)
  {
    Dimension cSize = window.getSize();
    _drawResizeBorder(window,
                      _movePoint.x, _movePoint.y, cSize.width, cSize.height);
    if (keepLocation)
    {
      window.setLocation(_movePoint.x, _movePoint.y);
    }
    window.setReshaping(false);
  }

  //////////////////
  //
  // DesktopListener implementation
  //
  //////////////////

  public void desktopAdded(DesktopEvent e)
  {
    // The grab provider is looked up again from the desktop component each time.
    _addMouseGrab();
  }

  public void desktopRemoved(DesktopEvent e)
  {
    _removeMouseGrab();
  }

  /**
   * Transfers activation forward to the next window.  Navigates the window list
   * for the next window that is appropriate for activation.  If a modal window
   * is active, it transfers activation within the modal dialog.
   */
  public void transferActivationForward()
  {
    LWWindow activeModalLeader = null;

    if (_activeWindow != null)
    {
      // Rotating the active window to the end makes the scan below start with the window after it.
      // With [A, B, C] and A active, the list becomes [B, C, A], so A is chosen only if no other
      // window qualifies.
      _navigationList.removeElement(_activeWindow);
      _navigationList.addElement(_activeWindow);

      LWWindow window = _activeWindow;

      // The nearest modal window in the active window's leader chain, counting the window itself,
      // limits which windows may be chosen.
      while (window != null)
      {
        if (window.isModal())
        {
          activeModalLeader = window;
          break;
        }
        window = window.getLeader();
      }
    }
    else
    {
      // activation isn't in the navigation list. So try to find
      // if a window of this modality exists.

      for (int index = 0, count = _activationList.size(); index < count; index++)
      {
        // With no active window, the first visible modal window in activation order sets the
        // limit. Activation order starts with the most recently activated window.
        LWWindow curWindow = (LWWindow)_activationList.elementAt(index);

        if (curWindow.isModal() && curWindow.isVisible())
        {
          activeModalLeader = curWindow;
          break;
        }
      }
    }

    LWWindow newWindow;

    for (Enumeration<LWWindow> list = _navigationList.elements(); list.hasMoreElements();)
    {
      newWindow = list.nextElement();
      if (_isTraversible(newWindow))
      {
        if (activeModalLeader != null)  // only windows led by the modal window may be activated
        {
          // A candidate qualifies when the modal leader appears in its own leader chain, itself
          // included. If no candidate qualifies, activation stays where it is.
          LWWindow window = newWindow;

          while (window != null)
          {
            if (window == activeModalLeader)
            {
              newWindow.setActive(true);
              return;
            }
            window = window.getLeader();
          }
        }
        else
        {
          newWindow.setActive(true);
          return;
        }
      }
    }
  }

  /**
   * Unlike the forward direction, the list is not rotated, and no modal limit is sought when no
   * window is active. The scan runs from the last entry toward the first.
   */
  public void transferActivationBackward()
  {
    LWWindow activeModalLeader = null;

    if (_activeWindow != null)
    {
      LWWindow window = _activeWindow;

      while (window != null)
      {
        if (window.isModal())
        {
          activeModalLeader = window;
          break;
        }
        window = window.getLeader();
      }
    }

    LWWindow newWindow;

    for (int i = _navigationList.size() - 1; i >= 0; i--)
    {
      newWindow = _navigationList.elementAt(i);
      if (_isTraversible(newWindow))
      {
        if (activeModalLeader != null)  // only windows led by the modal window may be activated
        {
          LWWindow window = newWindow;

          while (window != null)
          {
            if (window == activeModalLeader)
            {
              newWindow.setActive(true);
              return;
            }
            window = window.getLeader();
          }
        }
        else
        {
          newWindow.setActive(true);
          return;
        }
      }
    }
  }

  /**
   * A new window goes to the end of both lists, so it is the last candidate for forward navigation
   * until it is activated.
   */
  public void windowAdded(DesktopEvent e)
  {
    LWWindow window = e.getWindow();
    _activationList.addElement(window);
    _navigationList.addElement(window);
    window.addComponentListener(this);
  }

  public void windowRemoved(DesktopEvent e)
  {
    LWWindow window = e.getWindow();
    _activationList.removeElement(window);
    _navigationList.removeElement(window);

    // Activation moves on only when no window is currently tracked as active, for example after
    // deactivateWindow has cleared it.
    if (_activeWindow == null)
    {
      transferActivationForward();
    }
    window.removeComponentListener(this);
  }

  /**
   * Returns true at once if the window is already active. Otherwise it asks the current window to
   * give up activation and returns false if that window refuses. On success the window moves to
   * the front of both lists.
   */
  public boolean activateWindow(LWWindow window)
  {
    if (_activeWindow != window)
    {
      if (_activeWindow == null || _activeWindow.setActive(false))
      {
        _activeWindow = window;
        _activationList.removeElement(window);
        _activationList.insertElementAt(window, 0);
        _navigationList.removeElement(window);
        _navigationList.insertElementAt(window, 0);
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  public void deactivateWindow(LWWindow window)
  {
    // The tracked window is cleared whatever window is passed.
    _activeWindow = null;
  }

  public void maximizeWindow(LWWindow window)
  {
    Component desktopComponent = window.getDesktop().getDesktopComponent();
    Dimension dSize = desktopComponent.getSize();
    // Bounds are saved only if none are stored yet, so a window minimized and then maximized keeps
    // its earlier bounds.
    if (window.getClientProperty(_CLIENTPROP_RESTORE_BOUNDS) == null)
    {
      window.putClientProperty(_CLIENTPROP_RESTORE_BOUNDS, window.getBounds());
    }
    _setWindowContentsVisible(window, true);
    // The target is the desktop area at the origin, clipped by the desktop's parents and then
    // capped at the window's maximum size.
    Rectangle r = new Rectangle(0, 0, dSize.width, dSize.height);

    if (desktopComponent instanceof LWComponent)
    {
      ((LWComponent)desktopComponent).clipToParents(r);
    }
    Dimension maxSize = window.getMaximumSize();

    if (r.width > maxSize.width)
    {
      r.width = maxSize.width;
    }
    if (r.height > maxSize.height)
    {
      r.height = maxSize.height;
    }
    window.setBounds(r);
    window.validate();
  }

  public void minimizeWindow(LWWindow window)
  {
    // A window that is neither minimizable nor a frame is only hidden, and keeps its bounds.
    if (!window.isMinimizable() && window.getType() != WindowType.FRAME)
    {
      window.setVisible(false);
    }
    else
    {
      // Activation is handed to another window before the window shrinks.
      if (window.isActive())
        transferActivationForward();

      if (window.getClientProperty(_CLIENTPROP_RESTORE_BOUNDS) == null)
      {
        window.putClientProperty(_CLIENTPROP_RESTORE_BOUNDS, window.getBounds());
      }
      _setWindowContentsVisible(window, false);
      window.setBounds(_getMinimizeBounds(window));
      window.validate();
    }
  }

  public void restoreMaximizedWindow(LWWindow window)
  {
    // The restore bounds must already be stored; the property is cleared once they are applied.
    window.setBounds((Rectangle)window.getClientProperty(_CLIENTPROP_RESTORE_BOUNDS));
    window.validate();
    window.putClientProperty(_CLIENTPROP_RESTORE_BOUNDS, null);
  }

  public void restoreMinimizedWindow(LWWindow window)
  {
    // The current minimized bounds are saved so _getMinimizeBounds can reuse the same slot next
    // time.
    window.putClientProperty(_CLIENTPROP_MINIMIZE_BOUNDS, window.getBounds());
    _setWindowContentsVisible(window, true);
    Rectangle restoreBounds = (Rectangle)window.getClientProperty(_CLIENTPROP_RESTORE_BOUNDS);

    if (restoreBounds == null)
    {
      // Without stored restore bounds, the window is only made visible and its bounds stay as they
      // are.
      window.setVisible(true, false);
    }
    else
    {
      window.setBounds(restoreBounds);
      window.putClientProperty(_CLIENTPROP_RESTORE_BOUNDS, null);
    }
    window.validate();
  }

  ////////
  //
  //  ComponentListener implementation
  //
  ///////

  public void componentHidden(ComponentEvent e)
  {
    // Hiding a window while no window is active triggers a forward transfer of activation.
    if (_activeWindow == null)
    {
      transferActivationForward();
    }
  }

  public void componentResized(ComponentEvent e)
  {
  }

  public void componentMoved(ComponentEvent e)
  {
  }

  public void componentShown(ComponentEvent e)
  {
  }

  ///////
  //
  // Private
  //
  //////

  private void _drawResizeBorder(LWWindow window, int x, int y, int width, int height)
  {
    // XOR drawing the same rectangle twice restores the original pixels. This is why every update
    // draws the old outline and then the new one.
    Component desktopComponent = window.getDesktop().getDesktopComponent();
    Graphics pDesktopGraphics = desktopComponent.getGraphics();
    Color bgColor = desktopComponent.getBackground();

    if (bgColor instanceof SystemColor)
    {
      bgColor = new Color(bgColor.getRGB());
    }
    pDesktopGraphics.setColor(Color.black);
    pDesktopGraphics.setXORMode(bgColor);

    // The outline is inset by one pixel on each side and drawn with the border thickness.
    GraphicUtils.drawRect(pDesktopGraphics, x + 1, y + 1,
                          width - 2, height - 2,
                          _RESIZE_BORDER_THICKNESS);
    pDesktopGraphics.dispose();

    // flush the XOR drawing so it shows immediately
    window.getToolkit().sync();
  }

  private void _addMouseGrab()
  {
    // One shared activator instance receives both mouse and motion grabs. If no provider is found,
    // no grab is added and _removeMouseGrab later does nothing.
    _grabProvider = TrackingUtils.getMouseGrabProvider(_desktop.getDesktopComponent());
    if (_grabProvider != null)
    {
      _grabProvider.addMouseGrab(MouseWindowActivater.getInstance());
      _grabProvider.addMouseMotionGrab(MouseWindowActivater.getInstance());
    }
  }

  private void _removeMouseGrab()
  {
    if (_grabProvider != null)
    {
      _grabProvider.removeMouseGrab(MouseWindowActivater.getInstance());
      _grabProvider.removeMouseMotionGrab(MouseWindowActivater.getInstance());
      _grabProvider = null;
    }
  }

  private int _getActualReadingDirection()
  {
    Component pDesktopComponent = _desktop.getDesktopComponent();
    if (pDesktopComponent instanceof LWComponent)
    {
      return ((LWComponent)pDesktopComponent).getActualReadingDirection();
    }
    // left to right
    return 1;
  }

  private Rectangle _getMinimizeBounds(LWWindow window)
  {
    Component pDesktopComponent = _desktop.getDesktopComponent();
    Dimension desktopSize = new Dimension();
    Rectangle desktopBounds = pDesktopComponent.getBounds();
    // The desktop component's origin is negated and added to slot coordinates, so slots are placed
    // relative to its position in the parent.
    int dTop  = -desktopBounds.y;
    int dLeft = -desktopBounds.x;

    desktopBounds.y = 0;

    // minimize windows cannot go above the top edge
    ((LWComponent)pDesktopComponent).clipToParents(desktopBounds);
    desktopSize.width = desktopBounds.width;
    desktopSize.height = desktopBounds.height;

    Rectangle[] minRects = _getMinimizedRects(window);

    // A saved slot is reused if it overlaps no other minimized window and both of its corners lie
    // inside the clipped desktop bounds.
    Rectangle r = (Rectangle)window.getClientProperty(_CLIENTPROP_MINIMIZE_BOUNDS);
    if (r != null && !_rectIntersects(r, minRects))
    {
      // the minimize bounds is inbounds.
      if (desktopBounds.contains(r.x, r.y) &&
          desktopBounds.contains(r.x + r.width, r.y + r.height))
      {
        return r;
      }
    }
    Dimension minSize = window.getMinimumSize();
    int x = 0;

    // Rows are searched from the bottom upward, and slots within a row follow the reading
    // direction; the first free slot wins. On a 400x300 desktop with a 100x20 minimum size, rows
    // are at y 280, 260 and so on, each with slots at x 0, 100 and 200.
    for (int y = dTop + desktopSize.height - minSize.height; y >= 0; y -= minSize.height)
    {
      while ((x + minSize.width) < desktopSize.width)
      {
        // 2 is right to left
        if (_getActualReadingDirection() == 2)
        {
          // For right-to-left reading, the slot's x is mirrored from the desktop's right edge.
          r = new Rectangle(desktopSize.width - x - minSize.width + dLeft, y,
                            minSize.width, minSize.height);
        }
        else
        {
          r = new Rectangle(x + dLeft, y, minSize.width, minSize.height);
        }

        if (!_rectIntersects(r, minRects))
        {
          return r;
        }
        x += minSize.width;
      }
      x = 0;
    }

    // When every slot is taken, the bottom-left position is returned even if it overlaps.
    return new Rectangle(0, desktopBounds.y + desktopSize.height - minSize.height,
                         minSize.width, minSize.height);
  }

  private Rectangle[] _getMinimizedRects(LWWindow window)
  {
    // The array grows by one for each minimized window other than the given one, so it stays empty
    // when there are none.
    Rectangle[] rects = new Rectangle[0];
    Enumeration<LWWindow> windows = _desktop.getWindows();
    while (windows.hasMoreElements())
    {
      LWWindow child = windows.nextElement();
      if (child != window && child.isMinimized())
      {
        Rectangle[] tmp = new Rectangle[rects.length + 1];

        System.arraycopy(rects, 0, tmp, 0, rects.length);
        rects = tmp;
        rects[rects.length - 1] = child.getBounds();
      }
    }
    return rects;
  }

  private boolean _isTraversible(LWWindow window)
  {
    // Palette windows, and hidden or disabled windows, are skipped by keyboard navigation.
    return window.isVisible() && window.isEnabled() &&
           window.getType() != WindowType.PALETTE;
  }

  private boolean _rectIntersects(Rectangle r, Rectangle[] rects)
  {
    for (int i = 0; i < rects.length; i++)
    {
      if (r.intersects(rects[i]))
      {
        return true;
      }
    }
    return false;
  }

  private void _setWindowContentsVisible(LWWindow inWindow, boolean visible)
  {
    // Only the content and the menu bar change visibility; the window itself stays shown.
    Component content = inWindow.getContent();

    if (content != null)
    {
      content.setVisible(visible);
    }
    LWMenuBar mb = inWindow.getMenuBar();
    if (mb != null)
    {
      mb.setVisible(visible);
    }
  }

  private Desktop _desktop;
  private Rectangle _resizeRect;
  private Point _movePoint;
  private LWWindow _activeWindow;
  private MouseGrabProvider _grabProvider;
  private Window _window;
  /**
   * Both lists hold the same windows. Activation order changes only on activation, while
   * navigation order is also rotated by forward traversal.
   */
  private Vector<LWWindow> _activationList;
  private Vector<LWWindow> _navigationList;

  /**
   * Serves both as the outline width and as the minimum margin kept on the desktop while resizing.
   */
  private final static int _RESIZE_BORDER_THICKNESS = 2;

  /**
   * Client property keys under which windows store their restore bounds and their last minimized
   * slot.
   */
  private final static String _CLIENTPROP_RESTORE_BOUNDS = "restoreBounds";
  private final static String _CLIENTPROP_MINIMIZE_BOUNDS = "minimizeBounds";
}
