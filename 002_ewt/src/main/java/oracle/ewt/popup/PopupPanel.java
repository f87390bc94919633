package oracle.ewt.popup;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import oracle.ewt.event.tracking.GlassMouseGrabProvider;
import oracle.ewt.event.tracking.MouseGrabProvider;

/**
  * This {@link java.awt.Panel}-derived class implements {@link PopupOwner}
  * and delegates all {@link PopupOwner} methods to an internal instance of
  * {@link PopupHandler}.
  */
public abstract class PopupPanel
	extends Panel
	implements PopupOwner, MouseGrabProvider
{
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
		// Creates a GlassMouseGrabProvider when the panel has none, then shows its proxy at index
		// 0 over the full panel.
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
   * Only one provider can ever be set. Repeating the current one does nothing; once one is set,
   * anything else, including null, throws IllegalStateException.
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
		// Suppressed while the handler rearranges popups or the proxy, so those changes do not
		// invalidate the panel.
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
    // A non-null layout is wrapped by the handler, which becomes the panel's layout manager and
    // passes everything except popups and the proxy on. Null removes the layout manager.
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
	 * No field initializer here, because setLayout and invalidate are overridden and can be called
	 * from the superclass constructor before fields are initialized.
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
