/*
 * Wraps another layout manager so that popup components and the mouse-grab proxy component never
 * reach it, while keeping popups in front of ordinary children in the z-order. An owning container
 * installs this handler as its AWT layout, keeps the real layout in _wrappedLayout, and routes
 * addPopup, showPopup and removePopup through it. Each change to the owner's children is bracketed
 * by setting _dontInvalidate, which the owners shown consult from invalidate() through
 * shouldInvalidate(). Public mutators take the owner's tree lock before this object's monitor,
 * always in that order.
 */
package oracle.ewt.popup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.awt.Rectangle;
import java.util.Vector;

import oracle.ewt.event.tracking.MouseGrabProvider;

/**
  * An instance of {@link LayoutManager} and {@link LayoutManager2} that
  * works in tandem with the Container classes derived from
  * PopupPanel, PopupFrame, and PopupDialog.  This layout manager
  * keeps popup components above other non-popup components -- i.e. in
  * the Z order.  Also, popup components are ignored by the layout
  * manager when the layout manager is performing its calculations.
  */
public class PopupHandler implements LayoutManager2
{
	/**
	 * Only interfaces declared directly by the component's own class are checked; an interface
	 * inherited from a superclass does not count.
	 */
	public static boolean isSwingPopup(Component c)
	{
		Class[] ifaces = c.getClass().getInterfaces();
		int len = ifaces.length;
		for (int i = 0; i < len; i++)
			if ("javax.swing.JPopupMenu$Popup".equals(ifaces[i].getName()))
				return true;
		return false;
	}

	public void setLayout(LayoutManager layout)
	{
		_wrappedLayout = layout;
	}
	
	/**
	 * The popup is registered first so that addLayoutComponent, which AWT calls during owner.add,
	 * sees it as a popup and keeps it from the wrapped layout.
	 */
	public void addPopup(Container owner, Component popup)
	{
		synchronized (owner.getTreeLock())
		{
			synchronized (this)
			{
				_popups.addElement(popup);
			
				// Swing popups are left visible.
				if (!isSwingPopup(popup))
					popup.setVisible(false);
			
				// Suppresses the owner's invalidate() while the child list changes; _getPopupIndex
				// yields 1 when the proxy sits at index 0, so the popup goes just beneath the
				// proxy.
				_dontInvalidate = true;
				owner.add(popup, _getPopupIndex(owner));
				_dontInvalidate = false;
			}
		}
	}

	public synchronized boolean isPopup(PopupOwner owner, Component popup)
	{
		return _popups.contains(popup);
	}
	
	/**
	 * Clamps the position so the popup fits inside the owner. Example: owner width 200, popup
	 * width 50, x 180 gives 230 > 200, so x becomes 150. A popup wider than the owner is pinned at
	 * 0, showing its left or top edge.
	 */
	public void showPopup(Container owner, Component popup, int x, int y)
	{
		synchronized (owner.getTreeLock())
		{
			synchronized (this)
			{
				// Keep the popup inside the owner.
				Dimension parentSize = owner.getSize();
				Dimension popupSize= popup.getSize();
				if (x + popupSize.width > parentSize.width)
					x = parentSize.width - popupSize.width;
				if (x < 0)
					x = 0;
				if (y + popupSize.height > parentSize.height)
					y = parentSize.height - popupSize.height;
				if (y < 0)
					y = 0;
		
				_dontInvalidate = true;
				popup.setLocation(x, y);
				popup.setVisible(true);
				_dontInvalidate = false;
			}
		}
	}
	
	/**
	 * Components never registered as popups are ignored. The bounds are read before removal so the
	 * uncovered area of the owner can be repainted.
	 */
	public void removePopup(Container owner, Component popup)
	{
		synchronized (owner.getTreeLock())
		{
			synchronized (this)
			{
				if (_popups.contains(popup))
				{
					_popups.removeElement(popup);
			
					Rectangle bounds = popup.getBounds();
			
					_dontInvalidate = true;
					owner.remove(popup);
					_dontInvalidate = false;

					owner.repaint(bounds.x, bounds.y, bounds.width,
												bounds.height);
				}
			}
		}
	}
	
	/**
	 * Unlike the other mutators, this takes only the tree lock and works on any component,
	 * registered as a popup or not.
	 */
	public void setPopupBounds(Container owner, Component c, int x, int y, int width, int height)
	{
		synchronized (owner.getTreeLock())
		{
			_dontInvalidate = true;
			c.setBounds(x, y, width, height);
			_dontInvalidate = false;
		}
	}
	
	public boolean shouldInvalidate()
	{
		return !_dontInvalidate;
	}

	/**
	 * AWT paints index 0 on top, so the proxy is moved to index 0 above every popup, then
	 * stretched to cover the whole owner. The hide, resize and show sequence runs only when the
	 * bounds actually differ.
	 */
	public void showProxyComponent(Container owner, Component proxy)
	{
		if (proxy == null)
			return;

		synchronized (owner.getTreeLock())
		{
			synchronized (this)
			{
				_dontInvalidate = true;
				
				if (owner.getComponentCount() == 0 || owner.getComponent(0) != proxy)
					owner.add(proxy, 0);
				
				Dimension ownerSize = owner.getSize();
				Rectangle proxyBounds = proxy.getBounds();
				if ((proxyBounds.x != 0)
						||(proxyBounds.y != 0)
						||(proxyBounds.width != ownerSize.width)
						||(proxyBounds.height != ownerSize.height))
				{
					proxy.setVisible(false);
					proxy.setBounds(0, 0, ownerSize.width, ownerSize.height);
					proxy.setVisible(true);
				}
				
				_dontInvalidate = false;
			}
		}
	}
	
	public void hideProxyComponent(Container owner, Component proxy)
	{
		if (proxy == null)
			return;

		synchronized (owner.getTreeLock())
		{
			synchronized (this)
			{
				_dontInvalidate = true;
				proxy.setVisible(false);
				_dontInvalidate = false;
			}
		}
	}
	
	// Layout methods
	public void addLayoutComponent(String name, Component c)
	{
		// Popups and the proxy are withheld so the wrapped layout never positions them.
		if (!_popups.contains(c) && !_isProxyComponent(c))
			if (_wrappedLayout != null)
				_wrappedLayout.addLayoutComponent(name, c);
	}
	
	public void removeLayoutComponent(Component c)
	{
		if (!_popups.contains(c))
			if (_wrappedLayout != null)
				_wrappedLayout.removeLayoutComponent(c);
	}

	/**
	 * The proxy is removed while the wrapped layout measures, then re-added only if _removeProxy
	 * found it visible. Without a wrapped layout the owner's current size is returned.
	 */
	public Dimension preferredLayoutSize(Container owner)
	{
		if (_wrappedLayout != null)
		{
			Component proxy = _removeProxy(owner);
			Dimension size = _wrappedLayout.preferredLayoutSize(owner);
			if (proxy != null)
				showProxyComponent(owner, proxy);
			return size;
		}
		else
			return owner.getSize();
	}
	
	public Dimension minimumLayoutSize(Container owner)
	{
		if (_wrappedLayout != null)
		{
			Component proxy = _removeProxy(owner);
			Dimension size = _wrappedLayout.minimumLayoutSize(owner);
			if (proxy != null)
				showProxyComponent(owner, proxy);
			return size;
		}
		else
			return new Dimension(0, 0);
	}
	
	/**
	 * Popups are re-added one by one at index 0, so the last in the list ends on top. Example:
	 * popups [A, B] become B at 0 and A at 1. The proxy is then restored above all of them.
	 */
	public void layoutContainer(Container owner)
	{
		if (_wrappedLayout != null)
		{
			// With a wrapped layout, every layout pass takes all popups out of the owner while
			// the wrapped layout runs and then puts them back in their previous z-order.
			Vector popups = (Vector)_popups.clone();
			_removeAllPopups(owner);
			Component proxy = _removeProxy(owner);
			_wrappedLayout.layoutContainer(owner);
			synchronized (owner.getTreeLock())
			{
				synchronized (this)
				{
					_dontInvalidate = true;
					for (int i = 0; i < popups.size(); i++)
					{
						Component popup = (Component)popups.elementAt(i);
						_popups.addElement(popup);
						owner.add(popup, 0);
					}
					_dontInvalidate = false;
				}
			}
			if (proxy != null)
				showProxyComponent(owner, proxy);
		}
	}

	// Layout methods
	public void addLayoutComponent(Component c, Object constraints)
	{
		if (!_popups.contains(c) && !_isProxyComponent(c))
		{
			if (_wrappedLayout != null)
			{
				// With a plain LayoutManager the constraints are cast to String, so a non-String
				// constraint throws ClassCastException.
				if (_wrappedLayout instanceof LayoutManager2)
					((LayoutManager2)_wrappedLayout).addLayoutComponent(c, constraints);
				else
					addLayoutComponent((String)constraints, c);
			}
		}
	}

	public Dimension maximumLayoutSize(Container owner)
	{
		if (_wrappedLayout instanceof LayoutManager2)
		{
			Component proxy = _removeProxy(owner);
			Dimension size =
				((LayoutManager2)_wrappedLayout).maximumLayoutSize(owner);
			if (proxy != null)
				showProxyComponent(owner, proxy);
			return size;
		}
		else
			return new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
	}
	
	public float getLayoutAlignmentX(Container owner)
	{
		// 0.5 means centred when the wrapped layout cannot say otherwise.
		if (_wrappedLayout instanceof LayoutManager2)
			return ((LayoutManager2)_wrappedLayout).getLayoutAlignmentX(owner);
		else
			return .5f;
	}

	public float getLayoutAlignmentY(Container owner)
	{
		if (_wrappedLayout instanceof LayoutManager2)
			return ((LayoutManager2)_wrappedLayout).getLayoutAlignmentY(owner);
		else
			return .5f;
	}

	public void invalidateLayout(Container owner)
	{
		if (_wrappedLayout instanceof LayoutManager2)
			((LayoutManager2) _wrappedLayout).invalidateLayout(owner);
	}
	
	// Private methods
	private int _getPopupIndex(Container owner)
	{
		// If the index 0 component is a proxy, make the index 1 for
		// the added popup.
		synchronized (owner.getTreeLock())
		{
			// Index 1 is returned only when the owner is a MouseGrabProvider whose proxy is its
			// first child.
			return ((owner instanceof MouseGrabProvider)
							&&(owner.getComponentCount() > 0)
							&&(((MouseGrabProvider)owner).getProxyComponent()
								== owner.getComponent(0)))
				? 1 : 0;
		}
	}

	private boolean _isProxyComponent(Component c)
	{
		Container parent = c.getParent();
		// A component with no parent is never treated as the proxy.
		return (parent instanceof MouseGrabProvider)
			&&(((MouseGrabProvider)parent).getProxyComponent() == c);
	}
	
	// Removes every popup from the owner before the wrapped layout runs.
	private void _removeAllPopups(Container owner)
	{
		synchronized (owner.getTreeLock())
		{
			synchronized (this)
			{
				// Get rid of all popups.
				
				_dontInvalidate = true;
				int len = _popups.size();
				for (int i = 0; i <len; i++)
					owner.remove((Component)_popups.elementAt(i));
				_popups.removeAllElements();
				_dontInvalidate = false;
			}
		}
	}
	
	// Removes the proxy from the owner; returns it only if it was visible.
	private Component _removeProxy(Container owner)
	{
		// Returns null when the owner has no proxy, when the proxy is not currently its child, or
		// when it is hidden. Callers re-add only the proxy this returns.
		if (owner instanceof MouseGrabProvider)
		{
			MouseGrabProvider provider = (MouseGrabProvider)owner;
			Component proxy = provider.getProxyComponent();
			if (proxy != null)
			{
				synchronized (owner.getTreeLock())
				{
					synchronized (this)
					{
						if (proxy.getParent() == owner)
						{
							_dontInvalidate = true;
							owner.remove(proxy);
							_dontInvalidate = false;
							
							if (proxy.isVisible())
								return proxy;
						}
					}
				}
			}
		}
			
		return null;
	}

	/**
	 * True only while this handler itself adds, removes, moves or resizes children of the owner.
	 */
	private boolean _dontInvalidate;
	private LayoutManager _wrappedLayout;
	/**
	 * Registered popups in the order they were added; layoutContainer relies on this order to
	 * rebuild the z-order.
	 */
	private Vector _popups = new Vector(1);
}
