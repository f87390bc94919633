package oracle.ewt.lwAWT;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

import oracle.ewt.ColorScheme;
import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.UIManager;
import oracle.ewt.access.AccessibleComponentImpl;
import oracle.ewt.event.AnyEventListener;
import oracle.ewt.event.AnyEventMulticaster;
import oracle.ewt.help.HelpCapable;
import oracle.ewt.help.HelpProvider;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.popup.PopupDialog;
import oracle.bali.ewt.util.FocusUtils;
import oracle.ewt.util.ImmInsets;
import oracle.ewt.util.LocaleUtils;
import oracle.ewt.util.WindowUtils;

/**
 * Lightweight dialog.
 */
public class BufferedDialog extends PopupDialog
        implements ImmediatePainter, DoubleBufferer, HelpCapable,
                   VirtualComponent, FocusRoot, KeyProcessor, Accessible
{
    public BufferedDialog()
    {
        this((Frame) null, null, false);
    }

    public BufferedDialog(Frame frame)
    {
        this(frame, null, false);
    }

    public BufferedDialog(Frame frame, boolean modal)
    {
        this(frame, null, modal);
    }

    public BufferedDialog(Frame frame, String title)
    {
        this(frame, title, false);
    }

    public BufferedDialog(Frame frame, String title, boolean modal)
    {
        // Without a frame, the shared owner frame becomes the owner.
        super(frame == null ? WindowUtils.getSharedOwnerFrame() : frame, title, modal);
        _init();
    }


    //
    // ##################    DoubleBufferer implementation     ###################
    //


    /**
     * Returns an Insets object containing inset values for the border of this
     * component.
     * <br>The returned insets is a copy, so application code may modify it.
     * Application code that only needs an immutable value may wish to use
     * {@link #getBorderInsets getBorderInsets} instead.
     * @return the Insets object
     */
    public final Insets getInsets()
    {
        return insets();
    }

    public final ImmInsets getBorderInsets()
    {
        return new ImmInsets(getInsets());
    }

    /**
     * Returns a new Insets object containing the window insets plus the
     * insets of the border painter, if any.
     */
    public final Insets insets()
    {
        // A clone is taken so the additions below do not modify the insets held by the superclass.
        Insets result = (Insets) super.insets().clone();
        BorderPainter bp = getBorderPainter();
        // With no border painter, empty insets are added, so the result equals the window insets.
        ImmInsets bi = bp != null ? bp.getInsets(getPaintContext()) : ImmInsets.getEmptyInsets();
        result.top    += bi.top;
        result.left   += bi.left;
        result.bottom += bi.bottom;
        result.right  += bi.right;
        return result;
    }

    public boolean isTransparent()
    {
        return false;
    }

    /**
     * Sets the fill painter which is used to fill the component's interior.
     */
    public void setFill(Painter fill)
    {
        _painter.setFill(fill);
    }

    /**
     * Returns the fill painter which is used to fill the component's interior.
     */
    public Painter getFill()
    {
        return _painter.getFill();
    }

    public BorderPainter getBorderPainter()
    {
        return null;
    }

    /** Returns <code>false</code> by default. */
    public boolean isPaintPropagationRequired()
    {
        return false;
    }

    /** Freezes repaints of this dialog. */
    public void freezeRepaints()
    {
        _painter.freezeRepaints();
    }

    public void unfreezeRepaints()
    {
        _painter.unfreezeRepaints(getDoubleBuffer());
    }

    /** Only paints the region specified by the parameters. */
    public void paintImmediate(int x, int y, int w, int h)
    {
        _painter.paintImmediate(x, y, w, h, getDoubleBuffer());
    }

    /**
     * Paints the specified rectangle synchronously; same as
     * {@link #paintImmediate paintImmediate}.
     */
    public void paintImmediateUnclipped(int x, int y, int w, int h)
    {
        paintImmediate(x, y, w, h);
    }

    public boolean isChildClipped(Component child)
    {
        return _painter.isChildClipped(child);
    }

    /**
     * Overriden to ignore the request unless the painter accepts it.
     */
    public void repaint(long tm, int x, int y, int width, int height)
    {
        // The painter may still be null while the superclass constructor runs, so early repaint
        // requests are dropped instead of failing.
        if (_painter != null && _painter.repaint(x, y, width, height))
        {
            super.repaint(tm, x, y, width, height);
        }
    }

    /**
     * Overriden to paint without clearing the background first.
     */
    public void update(Graphics g)
    {
        // Skipping the background clear avoids flicker, because the painter fills the whole
        // interior itself.
        paint(g);
    }

    /**
     * Only paints if the component is showing.
     */
    public void paint(Graphics g)
    {
        // Painting a dialog that is not showing would use the shared double buffer for nothing.
        if (isShowing())
        {
            _painter.paint(g, getDoubleBuffer(), this);
        }
    }

    /**
     * Override this method to paint the component's interior.<br>
     * Default implementation does nothing.
     */
    public void paintInterior(Graphics g)
    {
    }


    //
    // ############# PopupMenu, Dialog, VirtualComponent implementation ################
    //

    public Locale getLocale()
    {
        if (_isLocaleDefaulted)
        {
            Container parent = getParent();
            if (parent != null)
                return LocaleUtils.getDefaultableLocale(parent);
        }
        return super.getLocale();
    }

    public void setLocale(Locale target)
    {
        // The locale in effect before the change, captured first so it can be handed to
        // updateLocale as the old value.
        Locale currentLocale = LocaleUtils.getDefaultableLocale(this);
        Locale newLocale = target;
        if (target == null)
        {
            // While defaulted, getLocale follows the parent, so a later parent change is picked up
            // without another call.
            _isLocaleDefaulted = true; // remember for later.
            Container parent = getParent();
            if (parent != null)
                newLocale = LocaleUtils.getDefaultableLocale(parent);
        }
        else
        {
            _isLocaleDefaulted = false;
        }

        // A locale change is propagated only when the effective locale actually differs; otherwise
        // only the stored value is updated.
        if (!newLocale.equals(currentLocale))
        {
            updateLocale(newLocale, currentLocale);
        }
        else
        {
            // Passes the caller's value, so a null request stays null in the superclass while the
            // effective locale matches the parent's.
            super.setLocale(target); // Note: keep the original value here
        }
    }

    public LookAndFeel getLookAndFeel()
    {
        return _laf;
    }

    public void setLookAndFeel(LookAndFeel laf)
    {
        if (laf == null)
            laf = UIManager.getLookAndFeel();

        // A null argument selects the current global look and feel.
        if (_laf != laf)
        {
            _laf = laf;
            // The color scheme is mapped into the new look and feel, and colors are reloaded from
            // its defaults.
            if (_colorScheme != null)
                _colorScheme = laf.getColorScheme(_colorScheme);
            _updateColors(getUIDefaults());
        }
    }

    public ColorScheme getColorScheme()
    {
        return _colorScheme;
    }

    public void setColorScheme(ColorScheme colorScheme)
    {
        _colorScheme = colorScheme;
        _updateColors(getUIDefaults());
    }

    /**
     * Sets the given component as the focus owner of this dialog.
     * This method simply updates the root focus owner information.<br>
     * If this method is called with <code>null</code>, the previous owner will
     * be removed.
     */
    public void setRootFocusOwner(Component newOwner)
    {
        _focusOwner = newOwner;
    }

    public Component getRootFocusOwner()
    {
        return _focusOwner;
    }
    
    /**
     * Returns the direction to use for children of this container.
     */
    public int getActualReadingDirection()
    {
        return _readingDirection;
    }

    public void setReadingDirection(int newDirection)
    {
        _setReadingDirection(newDirection, true);
    }

    public int getReadingDirection()
    {
        // Returns 0 while the direction is defaulted, even though the actual direction is stored
        // in _readingDirection.
        return _isReadingDirectionDefaulted ? 0 : _readingDirection;
    }

    public UIDefaults getUIDefaults()
    {
        return _laf.getDefaults(getPaintContext());
    }

    public AccessibleContext getAccessibleContext()
    {
        if (_accessibleContext == null)
            _accessibleContext = new Access();
        return _accessibleContext;
    }


    //
    // ########## PaintContextOwner implementation ##############
    //

    /**
     * Active state. Window based.
     */
    public boolean isActive()
    {
        return WindowUtils.getWindow(this) == WindowUtils.getActiveWindow();
    }

    public PaintContext getPaintContext()
    {
        if (_paintContext == null)
        {
            _paintContext = new VComponentPaintContext(this);
        }
        return _paintContext;
    }

    public PaintContext getBorderContext()
    {
        return getPaintContext();
    }


    //
    // ########## KeyProcessor implementation ####################
    //

    public void postProcessKey(KeyEvent evt)
    {
        // A consumed key is never passed on to the post-key listeners.
        if (evt.isConsumed()) return;
        KeyListener pkl = _postKeyListener;
        if (pkl != null)
        {
            switch (evt.getID())
            {
                case KeyEvent.KEY_TYPED: pkl.keyTyped(evt); break;
                case KeyEvent.KEY_PRESSED: pkl.keyPressed(evt); break;
                case KeyEvent.KEY_RELEASED: pkl.keyReleased(evt); break;
            }
        }
    }

    public void addPostKeyListener(KeyListener l)
    {
        _postKeyListener = AWTEventMulticaster.add(_postKeyListener, l);
    }

    public void removePostKeyListener(KeyListener l)
    {
        _postKeyListener = AWTEventMulticaster.remove(_postKeyListener, l);
    }


    //
    // ########## HelpCapable implementation ####################
    //

    public String getHelpTopic()
    {
        String helpTopic = _helpTopic;
        if (helpTopic != null)
            return helpTopic;

        // The parent's topic is only inherited when this dialog defines neither its own help book
        // nor its own provider.
        if (_helpBook == null && _helpProvider == null)
        {
            final HelpCapable pc = LWComponent._getParentHelpCapable(this);
            if (pc != null)
            {
                return pc.getHelpTopic();
            }
        }
        return null;
    }

    public void setHelpTopic(String id)
    {
        _helpTopic = id;
    }

    public Object getHelpBook()
    {
        Object helpBook = _helpBook;
        if (helpBook != null)
            return helpBook;

        // The parent's book is only inherited when this dialog has no provider of its own.
        if (_helpProvider == null)
        {
            final HelpCapable pc = LWComponent._getParentHelpCapable(this);
            if (pc != null)
                return pc.getHelpBook();
        }
        return null;
    }

    public void setHelpBook(Object helpBook)
    {
        _helpBook = helpBook;
    }

    public HelpProvider getHelpProvider()
    {
        HelpProvider provider = _helpProvider;
        if (provider == null)
        {
            final HelpCapable captiveParent = LWComponent._getParentHelpCapable(this);
            if (captiveParent != null)
            {
                provider = captiveParent.getHelpProvider();
            }
            // Falls back to the global default when neither this dialog nor any help-capable
            // parent supplies a provider.
            if (provider == null)
            {
                provider = LWComponent.getDefaultHelpProvider();
            }
        }
        return provider;
    }

    public void setHelpProvider(HelpProvider provider)
    {
        _helpProvider = provider;
    }

    public void showHelp()
    {
        _painter.showHelp();
    }


    //
    // ##############################  OVERRIDES  #################################
    //


    /**
     * Clears the painter's clip cache and invalidates the window.
     */
    public void invalidate()
    {
        // Also guarded against a null painter, because invalidate can be called from the
        // superclass constructor before _init creates it.
        if (_painter != null)
            _painter.clearClipCache();
        super.invalidate();
    }

    /**
     * Clears the painter's clip cache and lays out the window.
     */
    public void doLayout()
    {
        _painter.clearClipCache();
        super.doLayout();
    }

    public void reshape(int x, int y, int w, int h)
    {
        Dimension old = null;
        // The old size is only recorded when the fill painter sets flag 0x80 in its repaint flags;
        // a pure move or an unchanged size never forces a repaint.
        if (_painter != null && (getFill().getRepaintFlags(getPaintContext()) & 0x80) != 0)
        {
            old = getSize(); // Record old size here
        }
        super.reshape(x, y, w, h);
        // Compares against the requested size, so a resize to the same width and height does not
        // repaint.
        if (old != null && (old.width != w || old.height != h))
        {
            // Repaint if necessary
            repaint();
        }
    }

    /**
     * Removes the component that is in the container's list at the
     * specified index and, if it is lightweight, repaints the portion of this
     * container occupied by it.
     */
    public void remove(int index)
    {
        Component lwc = null;
        synchronized (getTreeLock())
        {
            // The child is looked up before removal, since the index no longer refers to it
            // afterwards.
            lwc = getComponent(index);
            if (!lwc.isLightweight())
                lwc = null;
            // The window and the painter remove the same index under the tree lock, so their child
            // lists stay aligned.
            super.remove(index);
            _painter.remove(index);
        }
        // The repaint happens outside the tree lock; heavyweight children were nulled out above
        // and repaint themselves.
        if (lwc != null && lwc.isVisible())
        {
            Rectangle b = lwc.getBounds();
            repaint(b.x, b.y, b.width, b.height);
        }
    }

    /**
     * Removes all child components and repaints the portion of this container
     * that was occupied by the lightweight components until now.
     */
    public void removeAll()
    {
        Rectangle lwcbounds = null;
        synchronized (getTreeLock())
        {
            // Child bounds must be collected before removeAll, while the lightweight children are
            // still present.
            lwcbounds = LWComponent._getLWChildBounds(this);
            super.removeAll();
            _painter.removeAll();
        }
        if (lwcbounds != null)
        {
            repaint(lwcbounds.x, lwcbounds.y, lwcbounds.width, lwcbounds.height);
        }
    }

    public void removeNotify()
    {
        // Focus is released before the peer is removed, while the component is still part of the
        // hierarchy.
        LWComponent._loseFocusIfChild(this);
        super.removeNotify();
        // The shared double buffer is only flushed when the newer focus APIs are available.
        if (FocusUtils.areNewFocusAPIsAvailable())
        {
            getDoubleBuffer().flush(); // Free the memory
            // Both the buffer returned by getDoubleBuffer and the shared one held for lightweight
            // components are flushed.
            LWComponent._flushDoubleBuffer(this);
        }
    }

    /**
     * Setting the title of the dialog may result in a
     * PropertyChangeEvent to fired for the
     * property AccessibleContext.ACCESSIBLE_NAME_PROPERTY.
     * @see AccessibleContext#ACCESSIBLE_NAME_PROPERTY
     * @param title The title to be displayed in the dialog's border.
     */
    public void setTitle(String title)
    {
        // Read before the change so listeners receive both the old and new name.
        String oldTitle = getTitle();
        super.setTitle(title);

        AccessibleContext ac = _accessibleContext;
        if (ac != null)
        {
            // Fires only once the accessible context exists; before that no listeners can be
            // registered.
            ac.firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY, oldTitle, title);
        }
    }


    //
    // ####################### IMPLEMENTATION #############################
    //
    private int _readingDirection = -1;
    private boolean _isReadingDirectionDefaulted = true;
    private boolean _isLocaleDefaulted = true;

    /**
     * Updates the locale of the virtual component and notifies all its
     * children and switches the reading direction as necessary.
     */
    protected void updateLocale(Locale newLocale, Locale oldLocale)
    {
        super.setLocale(newLocale);
        if (_isReadingDirectionDefaulted)
        {
            // Re-resolves a defaulted direction for the new locale without propagating it, since
            // propagateLocale below notifies the children.
            _setReadingDirection(0, false);
        }
        _painter.propagateLocale(newLocale, oldLocale);
    }

    /**
     * Any event directly passed to this dialog passes through this method.
     */
    protected final void processEvent(AWTEvent evt)
    {
        // Read once, so the start and end calls go to the same listener even if listeners change
        // during processing.
        AnyEventListener anyEventHandler = _anyListener;
        if (anyEventHandler != null)
            anyEventHandler.processEventStart(evt);

        processEventImpl(evt);

        if (evt instanceof KeyEvent)
        {
            Component focusOwner = getFocusOwner();
            // Post-process the key here unless a lightweight component owns the focus.
            if (focusOwner == this || !(focusOwner instanceof LWComponent))
                LWComponent.__postProcessKeyInWindow((KeyEvent) evt);
        }

        if (anyEventHandler != null)
            anyEventHandler.processEventEnd(evt);
    }

    protected void processEventImpl(AWTEvent evt)
    {
        super.processEvent(evt);
    }

    public synchronized void addAnyEventListener(AnyEventListener listener)
    {
        _anyListener = AnyEventMulticaster.add(_anyListener, listener);
    }

    public synchronized void removeAnyEventListener(AnyEventListener listener)
    {
        _anyListener = AnyEventMulticaster.remove(_anyListener, listener);
    }

    /**
     * The method is called if a component is added to this parent.
     */
    protected void addImpl(Component comp, Object constraints, int index)
    {
        synchronized (getTreeLock())
        {
            // The superclass add runs first so the painter records the child at the index it
            // actually received.
            super.addImpl(comp, constraints, index);
            _painter.add(comp, index);
        }
        // The child needs a repaint if it is lightweight and visible.
        if (comp.isLightweight() && comp.isVisible())
            comp.repaint();
    }

    /**
     * Returns the shared double buffer of BufferedPanels
     */
    protected DoubleBuffer getDoubleBuffer()
    {
        return BufferedPanel._getDoubleBuffer();
    }

    /**
     * Returns the default name of this dialog.
     */
    protected String getDefaultName()
    {
        // Each call increments a static counter shared by all instances, so default names are
        // unique, e.g. "BufferedDialog0", "BufferedDialog1".
        return getBaseClassName() + _sInstanceCounter++;
    }

    /**
     * Used to set the default name of this component.
     */
    protected String getBaseClassName()
    {
        String cn = getClass().getName();
        // When the name has no package the index is -1, so the full class name is used.
        return cn.substring(cn.lastIndexOf('.') + 1);
    }


    //
    // ############### VARIABLES ###########################
    //

    private static int _sInstanceCounter = 0;

    private SharedPainter _painter;
    private AnyEventListener _anyListener;

    private LookAndFeel _laf;
    private ColorScheme _colorScheme;
    private Object _helpBook;
    private String _helpTopic;
    private HelpProvider _helpProvider;
    private PaintContext _paintContext;
    private Component _focusOwner;
    private KeyListener _postKeyListener;

    private transient AccessibleContext _accessibleContext;

    /**
     * Updates the colors.
     */
    private void _updateColors(UIDefaults defaults)
    {
        setBackground(defaults.getColor(LookAndFeel.DIALOG));
        setForeground(defaults.getColor(LookAndFeel.WINDOW_TEXT));
    }

    /**
     * Common initialization processes.
     */
    private void _init()
    {
        // The look and feel and color scheme must be set before getUIDefaults, which depends on
        // _laf.
        _laf = UIManager.getLookAndFeel();
        _colorScheme = _laf.getDefaultColorScheme();

        setName(getDefaultName());
        UIDefaults defaults = getUIDefaults();
        _updateColors(defaults);

        // Created after the colors are set; methods called after this point rely on a non-null
        // painter.
        _painter = new SharedPainter(this, defaults.getPainter(LookAndFeel.BACKGROUND_PAINTER));

        WindowUtils.registerWindow(this);

        // This will propagate the reading direction down to the children!
        setReadingDirection(0);
        setLocale(null);

        // Key events must reach processEvent.
        enableEvents(AWTEvent.KEY_EVENT_MASK);
    }

    public void dispose()
    {
        super.dispose();
        // The window is unregistered only after disposal so it stays known to WindowUtils while
        // being torn down.
        WindowUtils.unregisterWindow(this);
    }

    private void _setReadingDirection(int newDirection, boolean propagate)
    {
        // A direction of 0 means "defaulted": inherit from a virtual parent when the locale is
        // also defaulted, else derive it from the effective locale.
        if (newDirection == 0)
        {
            _isReadingDirectionDefaulted = true;

            Container parent = getParent();
            if (_isLocaleDefaulted && parent instanceof VirtualComponent)
            {
                // it's easy
                newDirection = ((VirtualComponent) parent).getActualReadingDirection();
            }
            else
            {
                newDirection = LocaleUtils.getReadingDirectionForLocale(LocaleUtils.getDefaultableLocale(this));
            }
        }
        else
        {
            _isReadingDirectionDefaulted = false;
        }
        // Children are notified only when the resolved direction really changes.
        if (newDirection != _readingDirection)
        {
            _readingDirection = newDirection;
            if (propagate)
                _painter.propagateReadingDirection(newDirection);
        }
    }

    private class Access extends AccessibleComponentImpl
    {
        public Access()
        {
            super(BufferedDialog.this);
        }

        public String getAccessibleName()
        {
            // An explicitly set accessible name wins; otherwise the title is used when there is
            // one.
            if (accessibleName != null)
                return accessibleName;
            else if (BufferedDialog.this.getTitle() == null)
                return super.getAccessibleName();
            else
                return BufferedDialog.this.getTitle();
        }

        public AccessibleRole getAccessibleRole()
        {
            return AccessibleRole.DIALOG;
        }

        public AccessibleStateSet getAccessibleStateSet()
        {
            AccessibleStateSet state = super.getAccessibleStateSet();
            // Resizable, active and modal states are added on top of the base component states.
            if (BufferedDialog.this.isResizable())
                state.add(AccessibleState.RESIZABLE);
            if (BufferedDialog.this.isActive())
                state.add(AccessibleState.ACTIVE);
            if (BufferedDialog.this.isModal())
                state.add(AccessibleState.MODAL);
            return state;
        }

    }

}
