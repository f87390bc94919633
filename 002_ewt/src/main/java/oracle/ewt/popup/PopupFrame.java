package oracle.ewt.popup;

import java.awt.Component;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import oracle.ewt.event.tracking.GlassMouseGrabProvider;
import oracle.ewt.event.tracking.MouseGrabProvider;

/**
  * This {@link java.awt.Frame}-derived class implements {@link PopupOwner}
  * and delegates all {@link PopupOwner} methods to an internal instance of
  * {@link PopupHandler}.
  */
public abstract class PopupFrame
  extends Frame
  implements PopupOwner, MouseGrabProvider
{
  public PopupFrame()
  {
    super();
  }
  
  public PopupFrame(String title)
  {
    super(title);
  }
  
  /**
    * Adds a popup component to the container.
    */
  public void addPopup(Component c)
  {
    _getPopupHandler().addPopup(this, c);
  }
  
  /**
    * Returns true if the component was added as a popup.
    */
  public boolean isPopup(Component c)
  {
    return _getPopupHandler().isPopup(this, c);
  }

  /**
    * Makes a component visible in the container as a popup.  The <code>x</code>
    * and <code>y</code> arguments give the location of the upper-left corner of
    * the popup.
    *
    * @param c The component to show as a popup.
    * @param x The x-coordinate of the upper-left corner of the popup.
    * @param y The y-coordinate of the upper-left corner of the popup.
    */
  public void showPopup(Component c, int x, int y)
  {
    _getPopupHandler().showPopup(this, c, x, y);
  }
  
  /**
    * Removes a popup from the container.
    */
  public void removePopup(Component c)
  {
    _getPopupHandler().removePopup(this, c);
  }
  
  /**
    * Sets the bounds of a popup component.
    */
  public void setPopupBounds(Component c, int x, int y, int width, int height)
  {
    _getPopupHandler().setPopupBounds(this, c, x, y, width, height);
  }

  public void addMouseGrab(MouseListener l)
  {
    // With no provider set, a GlassMouseGrabProvider is created here. The following call places
    // its proxy at index 0, sized to the whole frame.
    _getNonNullMouseGrabProvider().addMouseGrab(l);
    _getPopupHandler().showProxyComponent(this, getProxyComponent());
  }
  
  public void addMouseMotionGrab(MouseMotionListener l)
  {
    _getNonNullMouseGrabProvider().addMouseMotionGrab(l);
    _getPopupHandler().showProxyComponent(this, getProxyComponent());
  }

  public MouseGrabProvider getMouseGrabProvider()
  {
    return _mouseGrabProvider;
  }

  public Component getProxyComponent()
  {
    MouseGrabProvider provider = getMouseGrabProvider();
    if (provider != null)
      return provider.getProxyComponent();
    return null;
  }

  public void removeMouseGrab(MouseListener l)
  {
    getMouseGrabProvider().removeMouseGrab(l);
  }

  public void removeMouseMotionGrab(MouseMotionListener l)
  {
    getMouseGrabProvider().removeMouseMotionGrab(l);
  }
  
  public void processMouseGrabs(MouseEvent evt)
  {
    getMouseGrabProvider().processMouseGrabs(evt);
  }
  
  /**
   * Set once only. Passing the same provider again is ignored; once a provider exists, a different
   * one or null throws IllegalStateException.
   */
  public void setMouseGrabProvider(MouseGrabProvider p)
  {
    if (_mouseGrabProvider != p)
    {
      if (_mouseGrabProvider != null)
        throw new IllegalStateException();
      _mouseGrabProvider = p;
    }
  }

  /**
    * Queues an invalidate() for the component.
    */
  public void invalidate()
  {
    // Skipped while the handler's flag is up, so the handler's own changes to popups and the proxy
    // do not invalidate the frame.
    if (_getPopupHandler().shouldInvalidate())
      super.invalidate();
  }

  /**
    * Sets the component's layout manager.  If the argument is null
    * then it defaults to the Component defined layout of null.
    *
    * @see #getLayout
    */
  public void setLayout(LayoutManager layout)
  {
    PopupHandler p = _getPopupHandler();
    // For a non-null layout, the handler is installed as the frame's layout manager and delegates
    // to the given layout, ignoring popups and the proxy. Null leaves the frame without a layout
    // manager.
    if (layout == null)
      super.setLayout(null);
    else
      super.setLayout(p);
    p.setLayout(layout);
  }

  private MouseGrabProvider _getNonNullMouseGrabProvider()
  {
    MouseGrabProvider mouseGrabProvider = getMouseGrabProvider();
    if (mouseGrabProvider == null)
      _mouseGrabProvider = mouseGrabProvider = new GlassMouseGrabProvider();
    return mouseGrabProvider;
  }

  /**
   * Lazy creation keeps this working when the superclass constructor calls the overridden
   * setLayout or invalidate before this class's fields are initialized.
   */
  private PopupHandler _getPopupHandler()
  {
    if (_popper == null)
      _popper = new PopupHandler();
    return _popper;
  }

  private PopupHandler _popper;
  private MouseGrabProvider _mouseGrabProvider;
}
