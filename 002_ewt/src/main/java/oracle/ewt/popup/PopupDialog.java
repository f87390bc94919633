package oracle.ewt.popup;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import oracle.ewt.event.tracking.GlassMouseGrabProvider;
import oracle.ewt.event.tracking.MouseGrabProvider;

/**
  * This {@link java.awt.Dialog}-derived class implements {@link PopupOwner}
  * and delegates all {@link PopupOwner} methods to an internal instance of
  * {@link PopupHandler}.
  */
public abstract class PopupDialog
	extends Dialog
	implements PopupOwner, MouseGrabProvider
{
	public PopupDialog(Frame parent)
	{
		super(parent);
	}
	
	public PopupDialog(Frame parent, boolean modal)
	{
		super(parent, modal);
	}
	
	public PopupDialog(Frame parent, String title)
	{
		super(parent, title);
	}
	
	public PopupDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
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
		// The first grab installs a GlassMouseGrabProvider if none is set. The next call then puts
		// that provider's proxy at index 0 and stretches it over the whole dialog.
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
   * The provider can be set only once. Passing the current value again does nothing; once a
   * provider is in place, any other value, null included, throws IllegalStateException.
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
		// The handler sets its flag around its own adds, removes and bounds changes, so moving
		// popups or the proxy skips invalidating the dialog.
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
    // A non-null layout is wrapped: the handler becomes the real layout manager and forwards to
    // the given one, leaving popups and the proxy out. With null the dialog has no layout manager.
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
	 * Created on demand, with no field initializer, because the overridden invalidate and
	 * setLayout can run from the superclass constructor before this class's fields are set.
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
