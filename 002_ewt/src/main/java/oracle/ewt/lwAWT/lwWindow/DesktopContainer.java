package oracle.ewt.lwAWT.lwWindow;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;

import oracle.ewt.access.AccessibleLWComponent;
import oracle.ewt.event.ListenerManager;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.plaf.DesktopUI;
import oracle.bali.ewt.util.FocusUtils;

//-------------------------------------------------------------------------
//----------------------------------------------------------  DesktopContainer
//-------------------------------------------------------------------------

/**
 * Default implementation of the <code>Desktop</code> interface.  The
 * windows of the desktop are kept as children of this component, ordered
 * by layer.
 */
public class DesktopContainer
  extends    LWComponent
  implements Desktop
{
  /**
   * The focus listener for "active" changes exists only with the new focus APIs; every use of
   * _activeListener sits behind the same check, so it is never touched while null.
   */
  public DesktopContainer()
  {
    setLayout(new DesktopLayout(this));
    if (FocusUtils.areNewFocusAPIsAvailable())
    {
      enableEvents(AWTEvent.FOCUS_EVENT_MASK);
      _activeListener = new ActiveListener();
    }
  }

  //
  // Implementation of Desktop interface
  //

  /**
   * Adds a {@link DesktopListener} to receive event notification from the
   * <code>Desktop</code>.
   */
  public void addDesktopListener(DesktopListener listener)
  {
    if (_listeners == null)
      _listeners = new ListenerManager();
    _listeners.addListener(listener);
  }

  /**
   * Adds a window to the desktop, keeping its current visible state.
   * @see #addWindow(LWWindow, boolean)
   */
  public final void addWindow(LWWindow window)
  {
    // Passes the window's own visibility, so adding it does not show or hide it.
    addWindow(window, window.isVisible());
  }

  /**
   * Add a window to the desktop.  The window is first removed from any
   * other desktop it belongs to, then added as a child at its layered
   * position and listeners are notified.
   * 
   * @param window the window to add
   * @param visible  set the window's visible state 
   * 
   * @see #addWindow(LWWindow)
   */
  public void addWindow(
    LWWindow window,
    boolean  visible)
  {
    // A window already on this desktop returns at once, so the visible argument is ignored for it.
    // A window on another desktop is removed there first, which fires that desktop's remove event
    // before this add.
    Desktop oldDesktop = window.getDesktop();
    if (oldDesktop != null)
    {
      if (oldDesktop == this)
        return;
      oldDesktop.removeWindow(window);
    }

    // Visibility is set before the window becomes a child.
    window.setVisible(visible);

    // add the window to the container;
    // sync on tree lock using Container convention
    synchronized(getTreeLock())
    {
      // add as a child at the position matching the window's layer
      add(window, _getLayeredPosition(window, 0));

      // assign the desktop
      window.setDesktop(this);

      // increment the window count
      _windowCount++;
    }
    // notify listeners
    processEvent(new DesktopEvent(this, 2002, window));

    // set-up listening to active property
    if (FocusUtils.areNewFocusAPIsAvailable())
    {
      // listen to 'active' property //
      window.addPropertyChangeListener(_activeListener);
      // attempt to transfer focus if window is already active //
      _tryTransferFocus(window);
    }
  }



  /**
   * Return the <code>Component</code> for this <code>Desktop</code>
   */
  public Component getDesktopComponent()
  {
    return this;
  }

  /**
   * Returns the window at the specified position.
   */
  public LWWindow getWindow(int position)
  {
    // Position is a child index, and the cast assumes that child is an LWWindow.
    return (LWWindow) getComponent(position);
  }

  /**
   * Returns the window at the specified stack position.
   */
  public LWWindow getWindowAtStackPosition(int position)
  {
    return (LWWindow) getComponent(position);
  }

  /**
   * Returns the number of windows that are children of this desktop.
   */
  public int getWindowCount()
  {
    // Counts only windows added through addWindow, not every child component.
    return _windowCount;
  }


  /**
   * Returns the <code>WindowManager</code> that is used to manage the
   * appearance and behaviour of <code>LWWindow</code> children.
   */
  public WindowManager getWindowManager()
  {
    DesktopUI ui = (DesktopUI) getUI();
    return ui.getWindowManager(this);
  }

  /**
   * Returns an <code>Enumeration</code> of the windows that are children
   * of the desktop.
   */
  public Enumeration getWindows()
  {
    // WindowEnum skips children that are not LWWindows.
    return new WindowEnum(getComponents());
  }

  /**
   * Removes a {@link DesktopListener} from this <code>Desktop</code>.
   */
  public void removeDesktopListener(DesktopListener listener)
  {
    if (_listeners != null)
      _listeners.removeListener(listener);
  }

  /**
   * Removes a window from the desktop.  This implementation
   * relies on Container.remove behavior.
   * @param window window to remove from this Desktop
   * @see Desktop#removeWindow(LWWindow)
   */
  public void removeWindow(LWWindow window)
  {
    // check if the window is "our" window
    if (window.getDesktop() == this)
    {
      // remove the 'active' listener from the window
      if (FocusUtils.areNewFocusAPIsAvailable())
        window.removePropertyChangeListener(_activeListener);

      // sync on tree lock from Container convention
      synchronized(getTreeLock())
      {
        // remove the child while keeping track of the
        // "desktop" in each window
        remove(window);

        // clear the desktop
        window.setDesktop(null);

        // decrement the window count
        _windowCount--;
      }
      // notify listeners
      processEvent(new DesktopEvent(this, 2003, window));
    }
  }

  /**
   * Change the position of the window.
   */
  public void setWindowPosition(
    LWWindow window,
    int      position)
  {
    // A window on no desktop is ignored, and a window on another desktop is rejected.
    Desktop desktop = window.getDesktop();
    if (desktop != this)
    {
      if (desktop == null)
        return;
      throw new IllegalArgumentException();
    }

    // The caller's position is only honoured inside the window's layer, so a window can never be
    // moved in front of a higher layer.
    position = _getLayeredPosition(window, position);

    // Turns off the repaint override while the z-order changes; the repaints are issued below once
    // the order is final.
    _ignoreRepaints = true;
    setComponentZOrder(window, position);
    refreshComponentOrder(window, position);
    // we must clear the cached visible regions ourselves
    // because we are getting zorders directly via Component.getComponents
    // rather than using a cache.
    if (window.isVisible())
      window._clearVisibleRegions();
    _ignoreRepaints = false;

    // clearing the visible region does not repaint the windows,
    // so request the repaints here
    window.repaint();
    // this is because we changed z order but did not make any repaints
    repaint(window.getX(), window.getY(), window.getWidth(), window.getHeight());
  }

  //
  // Public Methods to Override
  public Dimension preferredSize()
  {
    // Returns a fresh Dimension so callers can change it without touching the one from super.
    return new Dimension(super.preferredSize());
  }


  //
  // Implementation of notification methods
  //

  public void addNotify()
  {
    super.addNotify();
    // The ids map to listener methods in processDesktopEvent: 2000 added, 2001 removed, 2002
    // window added, 2003 window removed.
    processEvent(new DesktopEvent(this, 2000, null));
  }

  public void removeNotify()
  {
    super.removeNotify();
    processEvent(new DesktopEvent(this, 2001, null));
  }

  public void repaint(
    long tm,
    int  x,
    int  y,
    int  width,
    int  height)
  {
    // avoid triggering repaints when we are reordering windows;
    // setWindowPosition() repaints the affected area afterwards
    if (!_ignoreRepaints)
      super.repaint(tm, x, y, width, height);
  }

  /**
   * The desktop can take focus when the new focus APIs are available,
   * so that it can pass the focus on to its active window.
   */
  public boolean isFocusTraversable()
  {
    return FocusUtils.areNewFocusAPIsAvailable();
  }

  /**
   * When the desktop gains focus, the focus is passed on to the first
   * active window, if automatic focus transfer is enabled.
   * @see #isAutoFocusTransfer()
   */
  protected void processFocusEvent(FocusEvent e)
  {
    super.processFocusEvent(e);
    if (e.getID() == FocusEvent.FOCUS_GAINED)
    {
      if (FocusUtils.areNewFocusAPIsAvailable()
        && isAutoFocusTransfer())
      {
        // Children are ordered by descending layer, so this finds the active window nearest index
        // 0 and stops there.
        for (int i=0; i<getWindowCount(); i++)
        {
          LWWindow window = getWindow(i);
          if (window.isActive())
          {
            _tryTransferFocus(window);
            break;
          }
        }
      }
    }
  }

  public Object getUIClassID()
  {
    return "DesktopUI";
  }

  protected void processEventImpl(AWTEvent e)
  {
    // Desktop listeners run before the event reaches the superclass.
    if (e instanceof DesktopEvent)
      processDesktopEvent((DesktopEvent) e);
    super.processEventImpl(e);
  }

  protected void processDesktopEvent(DesktopEvent e)
  {
    if (_listeners == null)
    {
      return;
    }

    Enumeration en = _listeners.getListeners();
    if (en == null)
      return;

    int             id       = e.getID();
    DesktopListener listener;
    while (en.hasMoreElements())
    {
      listener = (DesktopListener) en.nextElement();
      // Ids other than 2000 to 2003 reach no listener method.
      switch (id)
      {
        case 2000:
          listener.desktopAdded(e);
          break;

        case 2001:
          listener.desktopRemoved(e);
          break;

        case 2002:
          listener.windowAdded(e);
          break;

        case 2003:
          listener.windowRemoved(e);
          break;
      }
    }
  }

  protected AccessibleContext createAccessibleContext()
  {
    return new Access();
  }

  //
  // Private
  //

  //
  // Windows are kept ordered by layer: modal windows first, then
  // palettes, then dialogs without a leader, then all others.
  //

  private int _getLayer(LWWindow window)
  {
    // Modality is tested first, so a modal palette or dialog still goes in the modal layer.
    if (window.isModal())
      return _MODAL_LAYER;
    final WindowType type = window.getType();
    if (type == WindowType.PALETTE)
      return _PALETTE_LAYER;
    else if ((type == WindowType.DIALOG) && (window.getLeader() == null))
      return _FLOATING_DIALOG_LAYER;
    return _DEFAULT_LAYER;
  }

  /**
   * Returns an index among the windows other than this one, with higher layers nearer 0. Example:
   * with [modal, palette, A, B] and A and B in the default layer, a default window at position 0
   * gets 2, at position 3 gets 3, and at position 10 gets 4. A modal window at any position gets
   * 0.
   */
  private int _getLayeredPosition(
    LWWindow window,
    int position)
  {
    int layer = _getLayer(window);
    int count = 0;

    Enumeration windows = getWindows();
    while (windows.hasMoreElements())
    {
      LWWindow win = (LWWindow) windows.nextElement();
      // Skipping the window itself lets a window that is already a child be repositioned as if it
      // were removed.
      if (win == window)
        continue;
      int layer2 = _getLayer(win);
      if (layer > layer2)
      {
        // my layer is greater than this Window,
        // put me in front (for example, modal dialogs)
        // by hitting a layer that is lower than mine
        return count;
      }
      else if (layer == layer2)
      {
        // the layer is the same as this layer,
        // essentially apply the layered position only
        // to the layer specified, since the application-
        // specified position has no layering information
        // contained within it
        if (position <= count)
        {
          return count;
        }
      }

      // increment the count for the next window
      count++;
    }

    return count;
  }

  /**
   * Moves the focus from the desktop into the given window if the window
   * is active and the desktop currently has the focus.
   */
  private void _tryTransferFocus(LWWindow window)
  {
    // Focus is only handed on while the desktop itself owns it, so focus inside another component
    // is never moved.
    if (isAutoFocusTransfer()
      // only focus window if it's active
      && window.isActive()
      && (getFocusedComponent() == DesktopContainer.this))
    {
      // Prefers the window's root focus owner and falls back to the first focusable component of
      // its content.
      Component component = window.getRootFocusOwner();

      if (component == null)
        component = window.__getFirstFocusableComponent(window.getContent());

      if (component != null)
        component.requestFocus();
    }
  }


  private ListenerManager _listeners;
  private boolean         _ignoreRepaints;
  private int             _windowCount;
  /**
   * Only the order of these values matters; a higher value sits nearer index 0.
   */
  private static int      _DEFAULT_LAYER             = 0;
  private static int      _FLOATING_DIALOG_LAYER     = 100;
  private static int      _PALETTE_LAYER             = 200;
  private static int      _MODAL_LAYER               = 300;
  private ActiveListener  _activeListener;

  // ---------------------------------------------  WindowEnum

  /**
   * Enumerates the LWWindow children of the desktop.
   */
  private static class WindowEnum
    implements Enumeration
  {
    public WindowEnum(Component[] comps)
    {
      _comps = comps;
    }

    /**
     * Non-window entries are skipped only here. nextElement returns whatever is at the index, so
     * callers must call hasMoreElements before each nextElement.
     */
    public boolean hasMoreElements()
    {
      while (_index < _comps.length)
      {
        if (_comps[_index] instanceof LWWindow)
          return true;
        _index++;
      }
      return false;
    }


    public Object nextElement()
    {
      if (_index >= _comps.length)
        throw new NoSuchElementException();
      Component comp = _comps[_index];
      _index++;
      return comp;
    }

    private Component[] _comps;
    int _index;
  }

  // ---------------------------------------------  ActiveListener

  private class ActiveListener
    implements PropertyChangeListener
  {
    public void propertyChange(PropertyChangeEvent event)
    {
      // Only changes to "active" matter; the event source is the window that changed.
      if ("active".equals(event.getPropertyName()))
      {
        final LWWindow window = (LWWindow) event.getSource();
        _tryTransferFocus(window);
      }
    }
  }

  // --------------------------------------------  Accessibility

  private class Access
    extends AccessibleLWComponent
  {
    public Access()
    {
      super(DesktopContainer.this);
    }

    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.DESKTOP_PANE;
    }

    /**
     * Owned windows (those with a leader) and children that are not Accessible are left out, so
     * this can be lower than the child count.
     */
    public int getAccessibleChildrenCount()
    {
      Component[] kids = DesktopContainer.this.getComponents();
      int count = kids.length;
      for (int i = 0; i < kids.length; ++i)
      {
        Component child = kids[i];
	// If we have an owned window, or the child isn't accessible, don't
	// count it
	if ((child instanceof LWWindow)
	    && (((LWWindow) child).getLeader() != null))
	  count--;
	else if (!(child instanceof Accessible))
	  count--;
      }
      return count;
    }

    /**
     * Index counts only the children kept by getAccessibleChildrenCount. Each skipped child moves
     * index up by one so it can be compared with the raw position i. Example: with [owned W, A,
     * B], index 0 becomes 1 at W and matches A at i=1.
     */
    public Accessible getAccessibleChild(int index)
    {
      if (index < 0)
        return null;
      Component[] children = DesktopContainer.this.getComponents();
      int count = children.length;
      // This bound uses the raw child count; a larger filtered index simply falls through to null.
      if (index >= count)
        return null;
      for (int i = 0; i < count; ++i)
      {
        Component child = children[i];
	// If we have an owned window, or the child isn't accessible, don't
	// count it
	if ((child instanceof LWWindow)
	    && (((LWWindow) child).getLeader() != null))
	{
	  index++;
	}
	else if (!(child instanceof Accessible))
	{
	  index++;
	}
	else if (index == i)
	  return (Accessible) child;
      }
      return null;
    }
  }

  // ---------------------------------------------  AutoFocusTransfer

  /**
   * Whether the focus is passed on automatically to the active window.
   * Subclasses can override this to return false.
   */
  protected boolean isAutoFocusTransfer()
  {
    // By default it is on exactly when the new focus APIs are available.
    return FocusUtils.areNewFocusAPIsAvailable();
  }
}
