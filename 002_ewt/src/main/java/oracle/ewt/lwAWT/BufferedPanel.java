package oracle.ewt.lwAWT;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Locale;

import javax.accessibility.AccessibleRole;

import oracle.ewt.ColorScheme;
import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.UIManager;
import oracle.ewt.event.AnyEventListener;
import oracle.ewt.event.AnyEventMulticaster;
import oracle.ewt.help.HelpCapable;
import oracle.ewt.help.HelpProvider;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.popup.PopupPanel;
import oracle.bali.ewt.util.FocusUtils;
import oracle.ewt.util.ImmInsets;
import oracle.ewt.util.LocaleUtils;
import oracle.ewt.util.WindowUtils;

/**
 * Lightweight panel optimized to allow immediate painting
 * A looks-like-but-smells-like Panel. A panel is a simple container.
 *
 */
public class BufferedPanel
    extends PopupPanel
    implements ImmediatePainter, DoubleBufferer,
               HelpCapable, VirtualComponent, javax.accessibility.Accessible
{
    public BufferedPanel()
    {
        // _laf must be set before anything calls getUIDefaults, because getUIDefaults reads it.
        // setReadingDirection runs last because it may call into _painter, which is only assigned
        // by the line above it.
        _laf = UIManager.getLookAndFeel();
        _colorScheme = _laf.getDefaultColorScheme();
        setName(getDefaultName());
        _painter = new SharedPainter(this,
                                     getUIDefaults().getPainter(LookAndFeel.BACKGROUND_PAINTER));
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
        
        // Passing the same look and feel again changes nothing. On a real change, a non-null color
        // scheme is remapped into the new look and feel. A null scheme stays null.
        if (_laf != feel)
        {
            _laf = feel;
            
            // Things that need to happen when the laf changes:
            if (_colorScheme != null)
                _colorScheme = feel.getColorScheme(_colorScheme);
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

    // ---------------- HelpCapable methods ----------------

    /**
     * Gets the help topic for this component.
     */
    public String getHelpTopic()
    {
        String helpTopic = _helpTopic;
        if (helpTopic != null)
            return helpTopic;

        // If this component has a help book or explicit help provider, then
        // it clearly wants its own help topic - if none was provided then
        // it's default null value is valid.  If, however, it just
        // inherits the help book and provider then it should query
        // it's parent for the value to forward - just as if the
        // help book and provider property values were delegating to
        // the parent.
        if (_helpBook == null && _helpProvider == null)
        {
            HelpCapable helpCapable = LWComponent._getParentHelpCapable(this);
            if (helpCapable != null)
                helpTopic = helpCapable.getHelpTopic();
        }
        return helpTopic;
    }

    /**
     * Sets the help topic for this component.
     */
    public void setHelpTopic(String topic)
    { _helpTopic = topic; }

    /**
     * Gets the help book for this component.
     */
    public Object getHelpBook()
    {
        Object helpBook = _helpBook;
        if (helpBook != null)
            return helpBook;

        // @see getHelpTopic
        if (_helpProvider == null)
        {
            // The parent is consulted only when no help provider is set here either, as in
            // getHelpTopic.
            HelpCapable helpCapable = LWComponent._getParentHelpCapable(this);
            if (helpCapable != null)
                helpBook = helpCapable.getHelpBook();
        }
        return helpBook;
    }

    /**
     * Sets the help book for this component.
     */
    public void setHelpBook(Object book)
    { _helpBook = book; }

    /**
     * Returns the HelpProvider; if none has been explicitly set, the
     * parent's provider or else the default provider is returned.
     */
    public HelpProvider getHelpProvider()
    {
        HelpProvider provider = _helpProvider;
        if (provider == null)
        {
            // @see getHelpTopic
            HelpCapable helpCapable = LWComponent._getParentHelpCapable(this);
            if (helpCapable != null)
                provider = helpCapable.getHelpProvider();
            // Falls back to the default provider when neither this panel nor any parent supplies
            // one.
            if (provider == null)
                provider = LWComponent.getDefaultHelpProvider();
        }
        return provider;
    }

    /**
     * Sets the HelpProvider for this component.
     */
    public void setHelpProvider(HelpProvider provider)
    { _helpProvider = provider; }

    /**
     * Called to invoke help.
     */
    public void showHelp()
    {
        // Help is shown through the shared painter rather than directly.
        _painter.showHelp();
    }


    // ---------------- VActual methods ----------------

    /**
     * Set the desired Locale for this component.
     *
     * <p>
     * A null value indicates that this component
     * should inherit the Locale from its parent container.
     *
     * <p>
     * The default Locale is inherited from the parent container.
     * </p>
     *
     * @param locale the desired Locale, or null to inherit from parent
     */
    public void   setLocale(Locale locale)
    {
        // The old locale is read before _isLocaleDefaulted is changed below, so it is the locale
        // in effect before this call.
        Locale oldLocale = LocaleUtils.getDefaultableLocale(this);
        Locale newLocale;

        // Get locale to use
        if (locale == null)
        {
            _isLocaleDefaulted = true;

            Container parent = getParent();
            // With no parent, a null request keeps the current effective locale, so nothing is
            // propagated here. addNotify resolves the locale once a parent exists.
            newLocale = (parent == null) ?
                oldLocale : LocaleUtils.getDefaultableLocale(parent);
        }
        else
        {
            _isLocaleDefaulted = false;
            newLocale = locale;
        }

        // Only a real change in the effective locale goes through updateLocale. That path
        // re-derives a defaulted reading direction and pushes the locale to children through the
        // painter. An unchanged locale only records the requested value on the AWT component, so a
        // null request stores null and keeps inheriting.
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
     * @see getActualReadingDirection
     * @see setReadingDirection
     */
    public int getReadingDirection()
    {
        // A defaulted direction reports 0 even though _readingDirection holds the resolved value.
        // getActualReadingDirection returns that resolved value.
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
        // With no border, getBorderInsets always returns empty insets.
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
        // _painter is null until the constructor assigns it, and any repaint arriving before then
        // is dropped. Otherwise the painter decides whether an AWT repaint is still needed.
        if (_painter != null && _painter.repaint(absoluteX, absoluteY, width, height))
        {
            super.repaint(tm, absoluteX, absoluteY, width, height);
        }
    }

    /**
     * AWT's update would clear the background first. Painting directly avoids that extra clear,
     * since this panel is never transparent and the painter covers the area.
     */
    public void   update(Graphics g)
    {
        paint(g);
    }

    /**
     * Paint the whole component.
     */
    public void   paint(Graphics g)
    {
        // Nothing is painted while the panel is not showing.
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
        // Created once on first request and then reused. The field is transient, so it is not
        // serialized.
        if (_accessibleContext == null)
        {
            _accessibleContext = new Access();
        }
        return _accessibleContext;
    }

    public boolean isActive()
    {
        // The panel counts as active only while its containing window is the active window.
        return WindowUtils.getWindow(this) == WindowUtils.getActiveWindow();
    }

    public PaintContext getPaintContext()
    {
        // Created on first use and reused, so every caller shares one context for this panel.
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

    public void   addNotify()
    {
        super.addNotify();

        // Make sure we actually use the locale we are going to get!
        if (_isLocaleDefaulted)
        {
            Locale locale = LocaleUtils.getDefaultableLocale(this);
            super.setLocale(locale);
            updateLocale(locale, Locale.getDefault());
        }
    }

    /**
     * Invalidate the component.
     */
    public void   invalidate()
    {
        // invalidate can run before _painter is assigned, hence the null check.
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
        // Child bounds can change during layout, so the painter's clip cache is cleared first.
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

        // The old size is captured only when the fill asks to repaint on resize. A non-null
        // oldSize therefore means a size change must repaint the whole panel; a pure move never
        // does.
        if ((getFill().getRepaintFlags(getPaintContext()) &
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
        // Cope if the child we're removing is lightweight - repaint
        // the old area occupied by the child.
        Component child;  
        synchronized (getTreeLock())
        {
            child = getComponent(index);
            // Only a lightweight child has its old area repainted by this container. A heavyweight
            // child is set to null here and skipped below.
            if (!child.isLightweight())
                child = null;

            super.remove(index);
            // The painter keeps its own child list indexed like the container's. Every add and
            // remove updates both inside the same tree lock so the indexes never diverge.
            _painter.remove(index);
        }

        // The repaint is issued after the tree lock is released. It uses the bounds the child had
        // before removal.
        if (child != null && child.isVisible())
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
            // Bounds must be collected before the children are removed. A null result means there
            // was no lightweight child area to repaint.
            oldBounds = LWComponent._getLWChildBounds(this);
            super.removeAll();
            _painter.removeAll();
        }
        if (oldBounds != null)
          repaint(oldBounds.x, oldBounds.y, oldBounds.width, oldBounds.height);
    }

    /**
     * Focus is taken away before the peer is removed and passed on afterwards, so it does not
     * remain inside a detached tree.
     */
    public void  removeNotify()
    {
        // Cope with the case where this component has or contains
        // the focused component.
        boolean hadFocus = LWComponent._loseFocusIfChild(this);

        // Pass on to default AWT behavior
        super.removeNotify();
            
        // Move the focus on if this component had it
        if (hadFocus)
          transferFocus();

        // Flush double buffer
        if (FocusUtils.areNewFocusAPIsAvailable()) {
            // The shared double buffer is flushed on removal only when the newer focus APIs are
            // available.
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
     */
    protected void updateLocale(Locale newLocale, Locale oldLocale)
    {
        super.setLocale(newLocale);
        // Only a defaulted direction is re-derived; an explicitly set direction survives locale
        // changes. This runs after super.setLocale so the direction is derived from the new
        // locale.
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
        // The listener is copied once, so the same listener receives both the start and the end
        // call even if listeners are added or removed meanwhile. processEvent is final; subclasses
        // override processEventImpl so the listener bracketing is always kept.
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
        // Children are added under the tree lock so the painter's list matches the container's. A
        // visible lightweight child is repainted after the lock is released.
        synchronized (getTreeLock())
        {
            super.addImpl(component, constraints, index);
            _painter.add(component, index);            
        }

        // Cope if a child is added lightweight - paint its bounds
        // to insure that flickers may cannot be caused by an added
        // component.
        if (component.isLightweight() && component.isVisible())
            component.repaint();
    }

    /**
     * Get the double buffer.
     * @return the shared double buffer
     */
    protected DoubleBuffer getDoubleBuffer()
    {
        return _getDoubleBuffer();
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
        String name=getClass().getName();
        // lastIndexOf returns -1 for a class without a package, so +1 keeps the whole name.
        // "oracle.ewt.lwAWT.BufferedPanel" gives "BufferedPanel".
        return name.substring(name.lastIndexOf('.')+1);
    }

    /**
     * Return the double buffer, sorry for implementation details.
     */
    static DoubleBuffer _getDoubleBuffer()
    {
        // One buffer is created on first use and shared by every panel and window. When double
        // buffering is off, a null double buffer is returned instead, and the shared one is
        // neither created nor used.
        if (LWComponent.isDoubleBufferingEnabled())
        {
            if (_sDoubleBuffer == null)
            {
                _sDoubleBuffer = new WaitingDoubleBuffer();
            }
            return _sDoubleBuffer;
        }
        else
        {
            return NullDoubleBuffer.getDoubleBuffer();
        }
    }

    /**
     * Set the desired reading direction for this component.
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
            // updateLocale passes false, so a locale change stores the new direction without a
            // separate propagateReadingDirection call.
            if (propagate)
                _painter.propagateReadingDirection(actualDirection);
        }
    }

    // ---------------- internal fields ----------------

    private static int _sInstanceCounter = 0;
    private SharedPainter _painter;
    private AnyEventListener _anyListener;

    // One double buffer for all the window trees
    private static DoubleBuffer _sDoubleBuffer;

    // VComponent method attributes
    private LookAndFeel      _laf;
    private ColorScheme      _colorScheme;

    // HelpCapable method attributes
    private Object           _helpBook;
    private String           _helpTopic;
    private HelpProvider     _helpProvider;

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
            super(BufferedPanel.this);
        }

        public AccessibleRole getAccessibleRole()
        {
            // Reported to accessibility clients as a plain panel.
            return AccessibleRole.PANEL;
        }
    }
}
