package oracle.ewt.access;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

/**
 * Baseclass for all Accessible Components (Objects on screen).
 */
public class AccessibleComponentImpl
  extends AccessibleContext
  implements AccessibleComponent
{
 /**
  * Creates an accessible context for the given component.
  * @param component - the component described by this context
  * @see java.awt.Component
  */
  public AccessibleComponentImpl(Component component)
  {
    // Every query and setter below delegates to this component; it must not be null.
    _component = component;

    // Only containers get a handler, so child add and remove events are reported only for
    // containers.
    if (_component instanceof Container)
    {
      _accessibleContainerHandler = new AccessibleContainerHandler();
      // Add a container handler to container to track component add / remove.
      ((Container)_component).addContainerListener(_accessibleContainerHandler);
    }
  }

// ---------- Implementation of AccessibleContext

 /**
   * Gets the role  of this accessible object.
   *
   * @return AccessibleRole.AWT_COMPONENT
   */
  public AccessibleRole getAccessibleRole()
  {
    // Subclasses for more specific widgets are expected to override this role.
    return AccessibleRole.AWT_COMPONENT;
  }

  /**
   * Implementation of the AccessibleContext method.
   *
   * Gets the current state of the Component.
   * To learn about the various states in
   * the <code>AccessibleState</code> keys,  see the definition of the
   * <code>AccessibleState</code> class.
   * @return an instance of  AccessibleState containing the current state
   *          of the object.
   *
   * @see javax.accessibility.AccessibleState
   */
  public AccessibleStateSet getAccessibleStateSet()
  {
    return AccessibleUtils.getAccessibleStateSet(_component);
  }

 /**
   * Gets the accessible parent of this object.
   *
   * @return the Accessible parent of this object, or null if this
   * object does not have an Accessible parent.
   */
  public Accessible getAccessibleParent()
  {
    // An explicitly set accessible parent takes precedence over the AWT parent.
    if (accessibleParent != null)
    {
      return accessibleParent;
    }

    Container parent = _component.getParent();
    // A non-accessible AWT parent is reported as no parent at all rather than skipped over.
    return (parent instanceof Accessible) ? (Accessible) parent : null;
  }

 /**
   * Gets the index of this object in its accessible parent.
   *
   * @return the index of this object in its parent
   */
  public int getAccessibleIndexInParent()
  {
    return AccessibleUtils.getAccessibleIndexInParent(_component);
  }

  /**
   * Gets the count of children of this object.
   *
   * @return the count of children of this object.
   */
  public int getAccessibleChildrenCount()
  {
    return AccessibleUtils.getAccessibleChildrenCount(_component);
  }

  /**
   * Gets the accessible child at the given index.
   */
  public Accessible getAccessibleChild(int index)
  {
    return AccessibleUtils.getAccessibleChild(_component, index);
  }

  /**
   * Gets the locale.
   */
  public java.util.Locale getLocale() {
    return _component.getLocale();
  }

// ---------- Implementation of AccessibleComponent

  /**
   * Gets the AccessibleComponent associated with this object.
   *
   * @return this object
   */
  public AccessibleComponent getAccessibleComponent()
  {
    return this;
  }

  /**
   * Gets the background color of this object.
   *
   * @return the background color, if supported, of th object;
   * otherwise, null
   */
  public Color getBackground()
  {
    return _component.getBackground();
  }


  /**
   * Sets the background color of this object.
   *
   * @param c - the new Color for the background
   */
  public void setBackground(Color c)
  {
    _component.setBackground(c);
  }

  /**
   * Gets the foreground color of this object.
   *
   * @return the foreground color, if supported, of the object;
   * otherwise, null
   */
  public Color getForeground()
  {
    return _component.getForeground();
  }

  /**
   * Sets the foreground color of this object.
   *
   * @param c - the new Color for the foreground
   */
  public void setForeground(Color c)
  {
    _component.setForeground(c);
  }

  /**
   * Gets the Cursor of this object.
   *
   * @return the Cursor of the object, or the default cursor if none is set
   */
  public Cursor getCursor()
  {
    Cursor cursor = _component.getCursor();
    if (cursor == null)
    {
      // Never returns null: a component without its own cursor reports the platform default.
      cursor = Cursor.getDefaultCursor();
    }
    return cursor;
  }

  /**
   * Sets the Cursor of this object.
   *
   * @param cursor - the new Cursor for the object
   */
  public void setCursor(Cursor cursor)
  {
    _component.setCursor(cursor);
  }

  /**
   * Gets the Font of this object.
   *
   * @return the Font,if supported, for the object; otherwise, null
   */
  public Font getFont()
  {
    return _component.getFont();
  }

  /**
   * Sets the Font of this object.
   *
   * @param f - the new Font for the object
   */
  public void setFont(Font f)
  {
    _component.setFont(f);
  }

  /**
   * Gets the FontMetrics of this object.
   *
   * @param f - the Font
   * @return the FontMetrics, if supported, the object; otherwise, null
   * @see #getFont
   */
  public FontMetrics getFontMetrics(Font f)
  {
    return _component.getFontMetrics(f);
  }

  /**
   * Determines if the object is enabled.
   *
   * @returns true if object is enabled; otherwise, false
   */
  public boolean isEnabled()
  {
    return _component.isEnabled();
  }

  /**
   * Sets the enabled state of the object.
   *
   * @param b - if true, enables this object; otherwise, disables it
   */
  public void setEnabled(boolean b)
  {
    // The old state is read before the change so a property event fires only on a real transition.
    boolean old = isEnabled();
    _component.setEnabled(b);
    if (b != old)
      _firePropertyChange(b, AccessibleState.ENABLED);
  }

 /**
   * Determines if this object is visible. Note: this means that
   * the object intends to be visible; however, it may not reallybe
   * showing on the screen.
   *
   * @returns true if object is visible; otherwise, false
   */
  public boolean isVisible()
  {
    return _component.isVisible();
  }

 /**
   * Sets the visible state of the object.
   *
   * @param b - if true, shows this object; otherwise, hide it
   */
  public void setVisible(boolean b)
  {
    // As with setEnabled, no VISIBLE event is fired when the visibility does not change.
    boolean old = isVisible();
    _component.setVisible(b);
    if (b != old)
      _firePropertyChange(b, AccessibleState.VISIBLE);
  }

 /**
   * Determines if the object is showing. This is determined by
   * checking the visibility of the object and ancestors of the
   * object. Note: this will return true even if the
   * object is obscured by another (for example,
   * it happens to be underneath a menu that was pulled down).
   *
   * @returns true if object is showing; otherwise, false
   */
  public boolean isShowing()
  {
    return _component.isShowing();
  }

  /**
   * Checks whether the specified point is within this object's bounds,
   * where the point's x and y coordinates are defined to be relative to
   * the coordinate system of the object.
   *
   * @param p - the point relative to the coordinate system of the object
   * @returns true if object contains Point; otherwise, false
  */
  public boolean contains(Point p)
  {
    return _component.contains(p);
  }

  /**
   * Returns the location of the object on the screen.
   *
   * @returns null if this object is not on the screen
   */
  public Point getLocationOnScreen()
  {
    // Component.getLocationOnScreen throws when the component is not showing, so null is returned
    // instead.
    if (_component.isShowing())
    {
      return _component.getLocationOnScreen();
    }
    else
    {
      return null;
    }
  }

  /**
   * Gets the location of the object relative to the parent
   * in the form of a point specifying the object's
   * top-left corner.
   *
   * @returns An instance of Point representing the top-left corner of the
   * object's bounds in the coordinate space of the parent
   */
  public Point getLocation()
  {
    return _component.getLocation();
  }

  /**
   * Sets the location of the object relative to the parent.
   */
  public void setLocation(Point p)
  {
    _component.setLocation(p);
  }

 /**
   * Gets the bounds of this component in the form of a  Rectangle
   * object. The bounds specify this component's width, height, and
   * location relative to its parent.
   *
   * @return A rectangle indicating this component's bounds
   */
  public Rectangle getBounds()
  {
    return _component.getBounds();
  }

  /**
   * Sets the bounds of this  component in the form of a
   * Rectangle object.
   * The bounds specify this component's width, height, and location
   * relative to its parent.
   *
   * @param r A rectangle indicating this component's
   * bounds
   */
  public void setBounds(Rectangle r)
  {
    _component.setBounds(r);
  }

  /**
   * Returns the size of this object in the form of a Dimension
   * object. The height field of the Dimension object contains this
   * object's height, and the width field of the Dimension object
   * contains this object's width.
   *
   * @returns A Dimension object that indicates the size of this component
   */
  public Dimension getSize()
  {
    return _component.getSize();
  }

  /**
   * Resizes this object to the given dimension.
   */
  public void setSize(Dimension d)
  {
    _component.setSize(d);
  }

  /**
   * Returns the Accessible child, if one exists, contained at the
   * local coordinate Point. Otherwise returns null.
   *
   * @return the Accessible, if it exists, at the specified location;
   * otherwise, null
   */
  public Accessible getAccessibleAt(Point p)
  {
    return AccessibleUtils.getAccessibleAt(_component, p);
  }

  /**
   * Returns whether  this object can accept focus or not. Objects that
   * cannot accept focus cannot be selected either.
   *
   * @return true if object can accept focus; otherwise false
   */
  public boolean isFocusTraversable()
  {
    return _component.isFocusTraversable();
  }

  /**
   * Requests focus for this object.
   */
  public void requestFocus()
  {
    _component.requestFocus();
  }

  /**
   * Adds the specified focus listener to receive focus events from this
   * component.
   *
   * @param l - the focus listener
   */
  public void addFocusListener(FocusListener l)
  {
    _component.addFocusListener(l);
  }

  /**
   * Removes the specified focus listener
   *
   * @param l - the focus listener
   */
  public void removeFocusListener(FocusListener l)
  {
    _component.removeFocusListener(l);
  }

 /**
   * Registers a new property change listener. The first time this is
   * called, the shared focus handler is added to the component so that
   * focus state changes are reported.
   * @param l - the property change listener
   */
  public void addPropertyChangeListener(PropertyChangeListener l)
  {
    // If the focus listener isn't added, we might not catch State change focus
    // events
    if (!_isFocusHandlerAdded)
    {
      // The focus handler is added once per context, on the first listener only, so repeated
      // registrations do not duplicate focus events.
      getComponent().addFocusListener(_sGetAccessibleFocusHandler());
      _isFocusHandlerAdded = true;
    }
    super.addPropertyChangeListener(l);
  }

// ---------- Protected methods

  /**
   *  Returns the component described by this context.
   */
  protected Component getComponent()
  {
    return _component;
  }


// ---------- Private methods

  private static FocusListener _sGetAccessibleFocusHandler()
  {
    // One stateless handler is shared by all contexts; it looks up the context from the event
    // source each time.
    if (_sAccessibleFocusHandler == null)
    {
      _sAccessibleFocusHandler = new AccessibleFocusHandler();
    }
    return _sAccessibleFocusHandler;
  }

  /**
   * Enabling sends the state as the new value, disabling as the old value, matching the
   * ACCESSIBLE_STATE_PROPERTY convention of old/new.
   */
  private void _firePropertyChange(boolean b, Object state)
  {
    firePropertyChange(ACCESSIBLE_STATE_PROPERTY,
                            b ? null : state,
                            b ? state : null);
  }



// ---------- Inner class

  private class AccessibleContainerHandler implements ContainerListener
  {
    /**
     * Children that are not Accessible are ignored; no event is fired for them.
     */
    public void componentAdded(ContainerEvent e)
    {
      Component child = e.getChild();
      if (child instanceof Accessible)
      {
        AccessibleComponentImpl.this.firePropertyChange(
          AccessibleContext.ACCESSIBLE_CHILD_PROPERTY,
          null, ((Accessible)child).getAccessibleContext());
      }
    }
    public void componentRemoved(ContainerEvent e)
    {
      Component child = e.getChild();
      if (child instanceof Accessible)
      {
        AccessibleComponentImpl.this.firePropertyChange(
          AccessibleContext.ACCESSIBLE_CHILD_PROPERTY,
          ((Accessible)child).getAccessibleContext(), null);
      }
    }
  }

  /**
   * Assumes every component it listens to is Accessible, since the event source is cast without a
   * check.
   */
  private static class AccessibleFocusHandler implements FocusListener
  {
    public void focusGained(FocusEvent event)
    {
      // The context is that of the focused component, which may differ from the context that
      // registered the handler.
      AccessibleContext ac = ((Accessible)event.getComponent()).getAccessibleContext();
      if (ac != null)
      {
        ac.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                              null, AccessibleState.FOCUSED);
      }
    }

    public void focusLost(FocusEvent event)
    {
      AccessibleContext ac = ((Accessible)event.getComponent()).getAccessibleContext();
      if (ac != null)
      {
        ac.firePropertyChange(AccessibleContext.ACCESSIBLE_STATE_PROPERTY,
                              AccessibleState.FOCUSED, null);
      }
    }
  }

// ---------- private data members

  private Component _component;
  private ContainerListener _accessibleContainerHandler;
  private static FocusListener _sAccessibleFocusHandler;
  private boolean _isFocusHandlerAdded;
}
