package oracle.ewt.popup;

import java.applet.Applet;
import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import oracle.ewt.event.tracking.GlassMouseGrabProvider;
import oracle.ewt.event.tracking.MouseGrabProvider;

/**
 * A Popup-capable Applet, which contains mouse grab support.
 */
public abstract class PopupApplet
  extends    Applet
  implements PopupOwner, MouseGrabProvider
{
  // PopupOwner implementation

  /**
   * Adds a Popup to the PopupOwner.
   * @param popup The popup to add to the owner.
   */
  public void addPopup(Component popup)
  {
    // All popup calls go through one lazily made handler, with this applet as the owner.
    _getPopupHandler().addPopup(this, popup);
  }

  /**
   * Determines if a Component is a Popup or child of a Popup.
   * @return true if the component is a Popup or child of one.
   */
  public boolean isPopup(Component component)
  {
    return _getPopupHandler().isPopup(this, component);
  }

  /**
   * Makes the popup visible on the given position.
   */
  public void showPopup(Component popup, int x, int y)
  {
    _getPopupHandler().showPopup(this, popup, x, y);
  }

  /**
   * Removes a Popup from the PopupOwner.
   * @param popup The popup to remove from the owner.
   */
  public void removePopup(Component popup)
  {
    _getPopupHandler().removePopup(this, popup);
  }

  /**
   * Sets the bounds of a popup.
   */
  public void setPopupBounds(Component popup,
                             int x,
                             int y,
                             int width,
                             int height)
  {
    _getPopupHandler().setPopupBounds(this, popup, x, y, width, height);
  }

  // MouseGrabProvider implementation

  /**
   * Adds a MouseListener that wants to grab mouse events, creating a
   * mouse grab provider if there is none and showing the proxy component.
   */
  public void addMouseGrab(MouseListener listener)
  {
    _getNonNullMouseGrabProvider().addMouseGrab(listener);
    // The proxy is shown after the listener is added, so the provider exists and the proxy is not
    // null. It is shown again on every add.
    _getPopupHandler().showProxyComponent(this, getProxyComponent());
  }

  /**
   * Adds a MouseMotionListener that wants to grab mouse motion events,
   * creating a mouse grab provider if there is none and showing the proxy
   * component.
   */
  public void addMouseMotionGrab(MouseMotionListener listener)
  {
    _getNonNullMouseGrabProvider().addMouseMotionGrab(listener);
    _getPopupHandler().showProxyComponent(this, getProxyComponent());
  }

  /**
   * Returns the MouseGrabProvider.
   */
  public MouseGrabProvider getMouseGrabProvider()
  {
    return _mouseGrabProvider;
  }

  /**
   * Returns the proxy component for mouse grabs, or null if there is no
   * mouse grab provider.
   */
  public Component getProxyComponent()
  {
    MouseGrabProvider mouseGrabProvider = getMouseGrabProvider();
    if (mouseGrabProvider != null)
      return mouseGrabProvider.getProxyComponent();

    return null;
  }

  /**
   * Removes a MouseListener that wants to grab mouse events.
   */
  public void removeMouseGrab(MouseListener listener)
  {
    // Remove and process calls need a provider; before any add or setMouseGrabProvider they throw
    // NullPointerException.
    getMouseGrabProvider().removeMouseGrab(listener);
  }

  /**
   * Removes a MouseMotionListener that wants to grab mouse motion events.
   */
  public void removeMouseMotionGrab(MouseMotionListener listener)
  {
    getMouseGrabProvider().removeMouseMotionGrab(listener);
  }

  /**
   * Processes the mouse grabs of the mouse grab provider.
   * @param event A MouseEvent.
   */
  public void processMouseGrabs(MouseEvent event)
  {
    getMouseGrabProvider().processMouseGrabs(event);
  }

  /**
   * Sets the MouseGrab support mechanism to be used.  It can only be set
   * once; setting a different provider afterwards throws an
   * IllegalStateException.
   * @param mouseGrabProvider The MouseProvider that this component uses
   * to support mouse grabbing.
   */
  public void setMouseGrabProvider(MouseGrabProvider mouseGrabProvider)
  {
    // Setting the same provider again, or null while none is set, does nothing. The first add
    // creates a GlassMouseGrabProvider, so setting a different provider after that throws.
    if (_mouseGrabProvider != mouseGrabProvider)
    {
      if (_mouseGrabProvider != null)
        throw new IllegalStateException();

      _mouseGrabProvider = mouseGrabProvider;
    }
  }

  /**
   * Invalidates this component only when the popup handler allows it.
   */
  public void invalidate()
  {
    if (_getPopupHandler().shouldInvalidate())
      super.invalidate();
  }

  /**
   * The popup handler becomes the applet's layout and delegates to the
   * given manager; a null manager clears the applet's layout.
   */
  public void setLayout(LayoutManager manager)
  {
    PopupHandler handler = _getPopupHandler();

    // The handler gets the manager even when it is null, so its delegate always matches the last
    // call.
    if (manager == null)
      super.setLayout(null);
    else
      super.setLayout(handler);

    handler.setLayout(manager);
  }

  // If there is no mouse grab provider, make one.
  private MouseGrabProvider _getNonNullMouseGrabProvider()
  {
    MouseGrabProvider mouseGrabProvider = getMouseGrabProvider();
    if (mouseGrabProvider == null)
    {
      mouseGrabProvider = new GlassMouseGrabProvider();
      _mouseGrabProvider = mouseGrabProvider;
    }

    return mouseGrabProvider;
  }

  // Lazy Popup Handler creation
  private PopupHandler _getPopupHandler()
  {
    if (_popper == null)
      _popper = new PopupHandler();

    return _popper;
  }

  /**
   * No initializers here: Panel's constructor calls setLayout, and invalidate can run during
   * construction. A handler created then is kept, not reset to null.
   */
  private PopupHandler _popper;
  private MouseGrabProvider _mouseGrabProvider;
}
