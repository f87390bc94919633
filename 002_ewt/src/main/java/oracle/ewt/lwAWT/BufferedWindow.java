package oracle.ewt.lwAWT;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

import oracle.ewt.ColorScheme;
import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.UIManager;
import oracle.ewt.event.AnyEventListener;
import oracle.ewt.event.AnyEventMulticaster;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.bali.ewt.util.FocusUtils;
import oracle.ewt.util.ImmInsets;
import oracle.ewt.util.LocaleUtils;

/**
 * Lightweight heavyweight component optimized to allow immediate painting.
 * A looks-like-but-smells-like Frame. A frame is a simple container.
 *
 */
public class BufferedWindow 
    extends Window
    implements ImmediatePainter, DoubleBufferer,
               VirtualComponent, Accessible
{
    /**
     * _laf and _colorScheme are set first, because getUIDefaults and the background both depend on
     * them. The same defaults object supplies both the background color and the background
     * painter.
     */
    public BufferedWindow(Frame parent)
    {
        super(parent);
        _laf = UIManager.getLookAndFeel();
        _colorScheme = _laf.getDefaultColorScheme();
        setName(getDefaultName());
        UIDefaults uidefaults = getUIDefaults();
        _updateBackground(uidefaults);
        _painter = new SharedPainter(this,
                                     uidefaults.getPainter(LookAndFeel.BACKGROUND_PAINTER));
        setReadingDirection(0);
    }

    // ---------------- VirtualComponent methods ----------------

    /**
     * Sets the look and feel that this component uses.  Passing null
     * uses the current look and feel of the UIManager.
     *
     * @param feel the look and feel of this component
     */
    public void   setLookAndFeel(LookAndFeel feel)
    {
        if (feel == null)
        {
            feel = UIManager.getLookAndFeel();
        }
        
        if (_laf != feel)
        {
            _laf = feel;
            
            // Things that need to happen when the laf changes:
            if (_colorScheme != null)
                _colorScheme = feel.getColorScheme(_colorScheme);
            // After the color scheme is remapped, the window background is refreshed from the new
            // defaults so it matches the new look and feel.
            _updateBackground(getUIDefaults()); 
        }
    }

    /**
     * Returns the look and feel of this component.
     */
    public LookAndFeel   getLookAndFeel()
    { 
        return _laf;
    }

    /**
     * Sets the colorScheme of this component.
     *
     * @param scheme the colorScheme of this component
     */
    public void   setColorScheme(ColorScheme scheme)
    {
        _colorScheme = scheme;
        // A new scheme takes effect on the background immediately. The scheme field itself is
        // simply replaced, and null is accepted.
        _updateBackground(getUIDefaults());
    }

    /**
     * Returns the colorScheme that this component uses.
     */
    public ColorScheme  getColorScheme()
    {
        return _colorScheme;
    }

    // ---------------- other-listener-methods ----------------

    /**
     * Add an "Any" event listener.
     * The listener is notified at the start and at the end of
     * processEvent().
     * @param listener
     */
    public synchronized void addAnyEventListener(AnyEventListener listener)
    {
        _anyListener = AnyEventMulticaster.add(_anyListener, listener);
    }

    /**
     * Remove an "Any" event listener.
     * @param listener
     */
    public synchronized void removeAnyEventListener(AnyEventListener listener)
    {
        _anyListener = AnyEventMulticaster.remove(_anyListener, listener);
    }

    // ---------------- VActual methods ----------------

    /**
     * Get the Locale of this component.
     *
     * <p>
     * If the locale is inherited and there is a parent container,
     * the parent's effective locale is returned.
     * </p>
     *
     * @return the Locale of this component
     *
     * @.category Internationalization
     */
    public Locale getLocale()
    {
        Container parent;

        // First make sure we look up the right locale
        if (_isLocaleDefaulted &&
            ((parent = getParent()) != null))
        {
            // An inherited locale is read from the parent on every call, so a change in the
            // owner's locale shows up without an explicit setLocale.
            return LocaleUtils.getDefaultableLocale(parent);
        }

        // With an explicit locale, or with no parent, AWT's own stored value is returned.
        return super.getLocale();
    }

    /**
     * Set the desired Locale for this component.
     *
     * <p>
     * A null value indicates that this component
     * should inherit the Locale from its parent container.
     * Setting the Locale in this fashion will also set
     * the reading direction, if it has not been explicitly
     * set.
     * </p>
     *
     * @param locale the desired Locale, or null to inherit from parent
     *
     * @.category Internationalization
     *
     * @see getLocale
     * @see setReadingDirection
     */
    public void   setLocale(Locale locale)
    {
        // The old locale is read before _isLocaleDefaulted changes. Only a real change goes
        // through updateLocale; otherwise the requested value, possibly null, is just stored.
        Locale oldLocale = LocaleUtils.getDefaultableLocale(this);
        Locale newLocale;

        // Get locale to use
        if (locale == null)
        {
            _isLocaleDefaulted = true;

            Container parent = getParent();
            // With no parent, a null request keeps the current effective locale.
            newLocale = (parent == null) ?
                oldLocale : LocaleUtils.getDefaultableLocale(parent);
        }
        else
        {
            _isLocaleDefaulted = false;
            newLocale = locale;
        }

        if (!newLocale.equals(oldLocale))
        {
            updateLocale(newLocale, oldLocale);
        }
        else
        {
            super.setLocale(locale);
        }                
    }

    /**
     * Set the desired reading direction for this component.
     *
     * <p>
     * A value of 0 indicates that this component
     * should inherit the reading direction from its parent container.
     *
     * <p>
     * The default direction depends upon the default Locale, which
     * defaults to that of the parent container. As such, by default, this
     * method sets this component to inherit from its parent container.
     * </p>
     *
     * @param direction the reading direction, or 0 to inherit from
     *                  parent container 
     *
     * @.category Internationalization
     *
     * @see getReadingDirection
     * @see getActualReadingDirection
     */
    public void setReadingDirection(int direction)
    {
        _setReadingDirection(direction, true);
    }

    /**
     * Get the desired reading direction of this component.
     *
     * <p>
     * Returns the value specified in setReadingDirection, or 0 if the
     * reading direction is inherited.
     *
     * @return the desired reading direction
     *
     * @.category Internationalization
     *
     * @see getActualReadingDirection
     * @see setReadingDirection
     */
    public int getReadingDirection()
    {
        // Reports 0 while inherited; the resolved value is in _readingDirection.
        return _isReadingDirectionDefaulted ? 0 : _readingDirection;
    }


    /**
     * Get the actual reading direction of this component.
     *
     * <p>
     * The reading direction is normally specified as a integer constant,
     * indicating this component should be rendered using a consistent,
     * absolute reading direction.
     * This method should only be used by child components of this
     * component as a hint for how to render themselves.
     *
     * @see getReadingDirection
     */
    public int getActualReadingDirection()
    {
        return _readingDirection;
    }


    // ---------------- VCompositeComponent methods ----------------

    /**
     * Sets the Painter used to fill the composite.
     * The filler paints before all other painters (before childrens, too).
     */
    public void setFill(Painter painter)
    {
        _painter.setFill(painter);
    }

    /**
     * Gets the Painter used to fill the composite.
     */
    public Painter getFill()
    {
        return _painter.getFill();
    }

    /**
     * Returns the current border painter - the border paints all over the fill.
     */
    public BorderPainter getBorderPainter()
    {
        return null; // Never have a border
    }

    /**
     * @return false
     */
    public boolean isTransparent()
    {
        return false; // never any transparent pixel
    }


    /**
     * @return false
     */
    public boolean isPaintPropagationRequired()
    {
        // no children propagate their paint to siblings
        return false;
    }


    /**
     * Returns the insets of this component.
     */
    public final Insets insets()
    { return getInsets(); }

    /**
     * Returns the insets of this component.
     */
    public final Insets getInsets()
    { return getBorderInsets().toInsets(); }

    /**
     * Returns the immutable insets of this component.
     */
    public final ImmInsets getBorderInsets()
    {
        BorderPainter border = getBorderPainter(); 

        return (border != null) ?
                      border.getInsets(getPaintContext()) :
              ImmInsets.getEmptyInsets();
    }

    public void   freezeRepaints()
    {
        _painter.freezeRepaints();
    }

    public void   unfreezeRepaints()
    {
        _painter.unfreezeRepaints(getDoubleBuffer());
    }

    /**
     * Immediately paint the components recursively
     * This method must be called from the UI thread
     * @param absoluteAccX Absolute X coordinate of graphics origin (accelerated)
     * @param absoluteAccY Absolute Y coordinate of graphics origin (accelerated)
     * @param width 		Width of the area to be repainted
     * @param height 		Height of the area to be repainted
     */
    public void   paintImmediate(int absoluteAccX, int absoluteAccY,
                                 int width, int height)
    {
        _painter.paintImmediate(absoluteAccX, absoluteAccY,
                                width, height, getDoubleBuffer());
    }

    /**
     * Paint this component immediately without applying any painting clip.
     * First paint then childrens.
     * This method must be called from the UI thread.
     * @param absoluteAccX Absolute X coordinate of graphics origin (accelerated)
     * @param absoluteAccY Absolute Y coordinate of graphics origin (accelerated)
     * @param width 		Width of the area to be repainted
     * @param height 		Height of the area to be repainted
     */
    public void   paintImmediateUnclipped(int absoluteAccX, int absoluteAccY,
                                          int width, int height)

    {
        paintImmediate(absoluteAccX, absoluteAccY, width, height);
    }
    
    /**
     * @return is the clip cache turned on
     */
    public boolean   isChildClipped(Component child)
    {
        return _painter.isChildClipped(child);
    }
    

    // ---------------- Painting methods ----------------

    /**
     * Repaint the component, the clip coordinates are provided.
     * @param tm Time to max in millis until repaint
     * @param absoluteX Absolute X coordinate of clip origin
     * @param absoluteY Absolute Y coordinate of clip origin
     * @param width 		Width of the area to be repainted
     * @param height 		Height of the area to be repainted
     */
    public void   repaint(long tm, int absoluteX, int absoluteY,
                          int width, int height)
    {
        if (_painter != null && _painter.repaint(absoluteX, absoluteY, width, height))
        {
            super.repaint(tm, absoluteX, absoluteY, width, height);
        }
    }

    /**
     * Paint the component without erasing the background first.
     */
    public void   update(Graphics g)
    {
        // The background is not cleared first; the painter covers the whole area because the
        // window is never transparent.
        paint(g);
    }

    /**
     * Paint the whole component.
     */
    public void   paint(Graphics g)
    {
        // Nothing is painted while the window is not showing.
        if (isShowing())
            _painter.paint(g, getDoubleBuffer(), this);
    }
    
    /**
     * Does nothing.
     */
    public void   paintInterior(Graphics g)
    {
    }
    
    /**
     * Get the UIDefaults associated with this composite.
     */
    public UIDefaults getUIDefaults()
    {
        return _laf.getDefaults(getPaintContext());
    }

    public javax.accessibility.AccessibleContext getAccessibleContext() 
    {
        if (_accessibleContext == null)
        {
            _accessibleContext = new Access();
        }
        return _accessibleContext;
    }

    // always active
    public boolean isActive()
    {
        // A window always reports itself active. Its accessible state set therefore always
        // includes ACTIVE.
        return true;
    }
    
    public PaintContext getPaintContext()
    {
        if (_paintContext == null)
            _paintContext = new VComponentPaintContext (this);
        return _paintContext;
    }

    /**
     * Get the border paint context for this component.
     */
    public PaintContext getBorderContext()
    {
        return getPaintContext();
    }

    /**
     * Invalidate the component.
     */
    public void   invalidate()
    {
        // invalidate may be called before _painter is assigned, hence the null check.
        if (_painter != null)
        {
            _painter.clearClipCache();
        }
        super.invalidate();
    }

    /**
     * Layout the component.
     */
    public void   doLayout()
    {
        // The clip cache is cleared before layout because child bounds may change.
        _painter.clearClipCache();
        super.doLayout();
    }

    /**
     * Reshape the component.
     */
    public void reshape(int x, int y, int width, int height)
    { 
        // Only do work to repaint if necessary; 0x80 is the fill's
        // repaint-on-resize flag
        Dimension oldSize = null;

        // reshape can run before the constructor assigns _painter. In that case no old size is
        // captured and no repaint follows.
        if (_painter != null &&
            (getFill().getRepaintFlags(getPaintContext()) &
             0x80) != 0)
        {
            oldSize = getSize();
        }
    
        // Call the superclass
        super.reshape(x, y, width, height);
            
        // Now, repaint, if necessary
        if (oldSize != null                  &&
            ((oldSize.width  != width)  ||
             (oldSize.height != height)))
        {
            repaint();
        }
    }

    public void remove(int index)
    {
        // Repaint the old area occupied by the child.
        Component child;  
        synchronized (getTreeLock())
        {
            child = getComponent(index);
            // Unlike the panel, every removed child is considered here, not only lightweight ones.
            // Its old area is repainted only while the window itself is showing.
            super.remove(index);
            // The painter's child list is updated in the same tree lock as the container, keeping
            // both indexed alike.
            _painter.remove(index);
        }

        if (child.isVisible() && isShowing())
        {
            Rectangle oldBounds = child.getBounds();
            repaint(oldBounds.x, oldBounds.y,
                    oldBounds.width, oldBounds.height);
        }
    }
    
    /**
     * Remove all components.
     */
    public void   removeAll()
    {
        // If any children have been lightweight, repaint any old
        // bounds so they'll be painted appropriately.
        Rectangle oldBounds;
        synchronized (getTreeLock())
        {
            // Bounds are taken before removal. A null result means no lightweight child area needs
            // repainting.
            oldBounds = LWComponent._getLWChildBounds(this);
            super.removeAll();
            _painter.removeAll();
        }
        if (oldBounds != null)
          repaint(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
    }
    


    /**
     * Focus is taken away from a contained component but, unlike the panel, not transferred
     * elsewhere.
     */
    public void removeNotify()
    {
        // Cope with the case where this component has or contains
        // the focused component.
        LWComponent._loseFocusIfChild(this);

        // Pass on to default AWT behavior
        super.removeNotify();
            
        // Flush double buffer
        if (FocusUtils.areNewFocusAPIsAvailable()) {
            // The shared buffer is flushed only when the newer focus APIs are available.
            getDoubleBuffer().flush();
            LWComponent._flushDoubleBuffer(this);
        }
    }

    /**
     * Notifies this component that the specified locale
     * should be used to look up localized resources.
     *
     * @param newLocale the desired locale
     * @param oldLocale the old locale
     *
     * @.category Internationalization
     */
    protected void updateLocale(Locale newLocale, Locale oldLocale)
    {
        super.setLocale(newLocale);
        // Only a defaulted direction follows the locale, and it is derived after super.setLocale
        // has stored the new one.
        if (_isReadingDirectionDefaulted)
          _setReadingDirection(0,
                               false);

        _painter.propagateLocale(newLocale, oldLocale);    
    }

    /**
     * Any event dispatcher.
     * Implementation preferred over adding listeners.
     * @param evt
     * @see oracle.ewt.event.AnyEventListener
     */
    protected final void processEvent(AWTEvent evt)
    {
        // The listener is copied once so the start and end calls reach the same listener.
        // Subclasses override processEventImpl, since processEvent is final.
        AnyEventListener anyListener = _anyListener;
        if (anyListener != null)
          anyListener.processEventStart(evt);
        processEventImpl(evt);
        if (anyListener != null)
          anyListener.processEventEnd(evt);
    }

    /**
     * Process the event - don't apply the listeners.
     * @param evt
     */
    protected void processEventImpl(AWTEvent evt)
    {
        super.processEvent(evt);
    }
    
    /**
     * Add a child.
     */
    protected void addImpl(Component component, Object constraints, int index)
    {
        // The painter's list is updated under the tree lock. Afterwards any visible child is
        // repainted, lightweight or not.
        synchronized (getTreeLock())
        {
            super.addImpl(component, constraints, index);
            _painter.add(component, index);            
        }

        // Repaint any visible added child so it gets painted.
        if (component.isVisible())
            component.repaint();
    }

    /**
     * Get the double buffer. 
     * @return the shared double buffer
     */
    protected DoubleBuffer getDoubleBuffer()
    {
        // The window uses the same shared buffer as every BufferedPanel.
        return BufferedPanel._getDoubleBuffer();
    }

    // ---------------- internal methods ----------------

    /**
     * Return the default name of a component.
     */
    protected String getDefaultName()
    { return getBaseClassName() + _sInstanceCounter++; }


    /**
     * Return the base class name (without path).
     */
    protected String getBaseClassName()
    {
        // For a name without a package, lastIndexOf gives -1, so the whole name is kept.
        // "oracle.ewt.lwAWT.BufferedWindow" gives "BufferedWindow".
        String name = getClass().getName();
        return name.substring(name.lastIndexOf('.')+1);
    }

    /**
     * Update the background color when the LaF or color scheme changes.
     */
    private void _updateBackground(UIDefaults uidefaults)
    {
        // Reads the WINDOW color from the given defaults. Callers pass defaults built from the
        // current look and feel.
        setBackground(uidefaults.getColor(LookAndFeel.WINDOW));
    }

    /**
     * Set the desired reading direction for this component.
     *
     * XXX This code is copied from BufferedPanel, there should be a common
     *     base class for all double-buffered stuff (panel and window)
     */
    private void _setReadingDirection(int direction,
                                      boolean propagate )
    {
        int actualDirection;
        
        // Figure out the direction to actually use
        if (direction == 0)
        {
            _isReadingDirectionDefaulted = true;
            Container parent = getParent();
            // If the locale is defaulted and the parent is a virtual
            // component, then it should be in charge of reading
            // direction
            if (_isLocaleDefaulted &&
                (parent instanceof VirtualComponent))
            {
                actualDirection =
                    ((VirtualComponent) parent).getActualReadingDirection();
            }
            else
            {
                Locale locale = LocaleUtils.getDefaultableLocale(this);
                actualDirection = LocaleUtils.getReadingDirectionForLocale(locale);
            }
        }
        else
        {
            _isReadingDirectionDefaulted = false;
            actualDirection = direction;
        }
            
        // Now propagate the direction, if it is new
        if (actualDirection != _readingDirection)
        {
            _readingDirection = actualDirection;
            if (propagate)
                _painter.propagateReadingDirection(actualDirection);
        }
    }
    
    // ---------------- internal fields ----------------

    private static int _sInstanceCounter = 0;
    private SharedPainter _painter;
    private AnyEventListener _anyListener;

    // VComponent method attributes
    private LookAndFeel      _laf;
    private ColorScheme      _colorScheme;

    // VirtualComponent method fields
    private PaintContext _paintContext;
    private int _readingDirection = -1;
    private boolean _isReadingDirectionDefaulted = true;
    private boolean _isLocaleDefaulted = true;

    // The accessibility stuff
    private transient javax.accessibility.AccessibleContext _accessibleContext;

    // Accessibility inner class.
    private class Access extends oracle.ewt.access.AccessibleComponentImpl
    {
        public Access()
        {
            super(BufferedWindow.this);
        }

        public AccessibleRole getAccessibleRole()
        {
            return AccessibleRole.WINDOW;
        }

        public AccessibleStateSet getAccessibleStateSet()
        {
            AccessibleStateSet states = super.getAccessibleStateSet();
            // ACTIVE is added on top of the inherited state set; isActive always returns true
            // here.
            if (BufferedWindow.this.isActive())
              states.add(AccessibleState.ACTIVE);

            return states;
        }
    }
}
