package oracle.ewt.lwAWT;

import java.awt.AWTEvent;
import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;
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
import oracle.ewt.popup.PopupFrame;
import oracle.bali.ewt.util.FocusUtils;
import oracle.ewt.util.ImmInsets;
import oracle.ewt.util.LocaleUtils;
import oracle.ewt.util.WindowUtils;

public class BufferedFrame
  extends    PopupFrame
  implements ImmediatePainter, DoubleBufferer, HelpCapable, VirtualComponent,
             FocusRoot, KeyProcessor, Accessible
{
  /**
   *  Creates a BufferedFrame.
   */
  public BufferedFrame()
  {
    _init();
  }

  /**
   * Creates a titled BufferedFrame.
   */
  public BufferedFrame(String title)
  {
    super(title);
    _init();
  }
  
  public void setLookAndFeel(
    LookAndFeel laf)
  {
    // A null look and feel falls back to the current global one.
    if(laf == null)
      laf = UIManager.getLookAndFeel();

    if(_laf != laf)
    {
      _laf = laf;
      // The scheme is only remapped when one has been set.
      if(_colorScheme != null)
        _colorScheme = laf.getColorScheme(_colorScheme);
      _updateBackground(getUIDefaults());
    }
  }

  public LookAndFeel getLookAndFeel()
  {
    return _laf;
  }

  public void setColorScheme(
    ColorScheme scheme
    )
  {
    _colorScheme = scheme;
    _updateBackground(getUIDefaults());
  }
  
  public ColorScheme getColorScheme()
  {
    return _colorScheme;
  }
  
  public void setRootFocusOwner(Component owner) 

  {
    _focusOwner = owner;
  }
  
  public Component getRootFocusOwner() 

  {
    return _focusOwner;
  }
  
  public synchronized void addAnyEventListener(AnyEventListener l)
  {
    _anyListener = AnyEventMulticaster.add(_anyListener, l);
  }
  
  public synchronized void removeAnyEventListener(AnyEventListener l)
  {
    _anyListener = AnyEventMulticaster.remove(_anyListener, l);
  }
  
  public String getHelpTopic()
  {
    return _helpTopic;
  }

  public void setHelpTopic(String helpTopic)
  {
    _helpTopic = helpTopic;
  }

  public Object getHelpBook()
  {
    return _helpBook;
  }

  public void setHelpBook(Object helpBook)
  {
    _helpBook = helpBook;
  }

  public HelpProvider getHelpProvider()
  {
    HelpProvider helpProvider = _helpProvider;
    // With no provider set, the frame falls back to the default provider shared with LWComponent.
    if(helpProvider == null)
      helpProvider = LWComponent.getDefaultHelpProvider();
    return helpProvider;
  }

  public void setHelpProvider(HelpProvider helpProvider)
  {
    _helpProvider = helpProvider;
  }

  public void showHelp()
  {
    _painter.showHelp();
  }

  public void setLocale(Locale locale)
  {
    // The old locale is read before _isLocaleDefaulted is changed. A null locale means follow
    // Locale.getDefault().
    Locale oldLocale = LocaleUtils.getDefaultableLocale(this);
    Locale newLocale = locale;
    if (locale == null)
    {
      _isLocaleDefaulted = true;
      newLocale = Locale.getDefault();
    }
    else
    {
      _isLocaleDefaulted = false;
    }
    // Only a real change runs updateLocale and its propagation. Otherwise the superclass just
    // records the given value, which may be null.
    if (!newLocale.equals(oldLocale))
    {
      updateLocale(newLocale, oldLocale);
    }
    else
    {
      super.setLocale(locale);
    }
  }

  public void setReadingDirection(
    int readingDirection)
  {
    _setReadingDirection(readingDirection, true);
  }

  public int getReadingDirection()
  {
    // Zero is returned when the direction is defaulted; getActualReadingDirection gives the
    // resolved value instead.
    if (_isReadingDirectionDefaulted)
    {
      return 0;
    }
    else
    {
      return _readingDirection;
    }
  }

  public int getActualReadingDirection()
  {
    return _readingDirection;
  }

  /**
   * Sets the fill style.  This is the color or TexturePainter to use when 
   * filling the Frame's contents.
   */
  public void setFill(Painter fill)
  {
    _painter.setFill(fill);
  }

  /**
   * Returns the Fill Painter (color or TexturePainter), that is being
   * used to fill the frame.
   */
  public Painter getFill()
  {
    return _painter.getFill();
  }

  public BorderPainter getBorderPainter()
  {
    return null;
  }

  public boolean isTransparent()
  {
    return false;
  }

  public boolean isPaintPropagationRequired()
  {
    return false;
  }

  /**
   * Returns the insets of this frame.
   */
  public Insets insets()
  {
    // The result is cloned so that adding the border insets does not change the superclass's
    // Insets object.
    Insets insets = (Insets)super.insets().clone();

    // Compute the distance between edge of a frame and the start of
    // painting its contents.  We take the insets from the border
    // painter and add this to the existing insets.
    BorderPainter bg = getBorderPainter();
    ImmInsets bgInsets = ((bg != null)
                          ? bg.getInsets(getPaintContext())
                          : ImmInsets.getEmptyInsets());

    insets.top  += bgInsets.top;
    insets.left += bgInsets.left;
    insets.bottom  += bgInsets.bottom;
    insets.right += bgInsets.right;

    return insets;
  }

  // Overridden; redirect back to our insets() function:
  public final Insets getInsets()
  {
    return insets();
  }

  public final ImmInsets getBorderInsets()
  {
    return new ImmInsets(getInsets());
  }


  /**
   *  Freezes the repaint queue and repaint delay.
   */
  public void freezeRepaints()
  {
    _painter.freezeRepaints();
  }

  /**
   *  Resets the repaint queue and repaint delay.
   */
  public void unfreezeRepaints()
  {
    _painter.unfreezeRepaints(getDoubleBuffer());
  }

  /**
   * Paints the specified region of the Frame immediately, using the
   * double buffer.
   */
  public void paintImmediate(
    int x,
    int y,
    int w,
    int h)
  {
    _painter.paintImmediate(x, y, w, h, getDoubleBuffer());
  }      
  
  public void paintImmediateUnclipped(int x, int y, int w, int h)
  {
    paintImmediate(x, y, w, h); 
  }

  public boolean isChildClipped(Component child)
  {
    return _painter.isChildClipped(child);
  }

  /**
   * Routes repaints through the shared painter; the request is only
   * passed on to the superclass if the painter asks for it.
   */
  public void repaint(long tm, int x, int y, int width, int height)
  {
    // The null check covers repaints that arrive while the superclass constructor is still
    // running, before _init has created the painter.
    if (_painter != null && _painter.repaint(x, y, width, height))
    {
      super.repaint(tm, x, y, width, height);
    }
  }

  /**
   * Erasing the background before painting will cause flicker,
   * so just paint immediately.
   */
  public void update(Graphics g)
  {
    paint(g);
  }

  /**
   * Paints the Frame through the shared painter, if it is showing.
   */
  public void paint(Graphics g)
  {
    if (isShowing())
    { 
      _painter.paint(g, getDoubleBuffer(), this);
    }
  }

  public void paintInterior(Graphics g)
  {
  }

  public UIDefaults getUIDefaults()
  {
    return _laf.getDefaults(getPaintContext());
  }
  
  /**
   * Get the AccessibleContext associated with this Component.
   * @return The AccessibleContext for the Component
   */
  public AccessibleContext getAccessibleContext()
  {
    if (_accessibleContext == null)
      _accessibleContext = new Access();
    return _accessibleContext;
  }

  public boolean isActive()
  {
    return WindowUtils.getWindow(this) == WindowUtils.getActiveWindow();
  }
  
  /**
   * Accessible context for BufferedFrame
   */
  private class Access extends AccessibleComponentImpl
  {
    public Access()
    {
      super(BufferedFrame.this);
    }
    
    //
    // AccessibleContext methods
    //
    
    /**
     * Return the accessible name of this object.  Use the title
     * if it's set, otherwise the superclass's name.
     * overrides AccessibleComponentImpl.getAccessibleName
     */
    public String getAccessibleName()
    {
      // A name set explicitly takes priority over the title.
      if (accessibleName != null)
      {
        return accessibleName;
      }
      if (getTitle() == null)
      {
        return super.getAccessibleName();
      }
      else
      {
        return getTitle();
      }
    }
    
    /**
     * Return the AccessibleRole of this object.  This method
     * returns AccessibleRole.FRAME.
     */
    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.FRAME;
    }
    
    /**
     * Return an AccessibleStateSet describing the states of
     * the object.  This AccessibleStateSet will include
     * RESIZABLE and ACTIVE as well as the states supported
     * by super.getAccessibleStateSet().
     * overrides AccessibleComponentImpl.getAccessibleStateSet
     */
    public AccessibleStateSet getAccessibleStateSet()
    {
      AccessibleStateSet states = super.getAccessibleStateSet();

      if (isResizable())
      {
        states.add(AccessibleState.RESIZABLE);
      }
      if (isActive())
      {
        states.add(AccessibleState.ACTIVE);
      }
      
      return states;
    }
  }    


  /**
   *  Returns the paint context for this Frame, creating it on first use.
   */
  public PaintContext getPaintContext()
  {
    if (_paintContext == null)
      _paintContext = new VComponentPaintContext(this);

    return _paintContext;
  }
  
  /**
   *  Returns the paint context used for the border.
   */
  public PaintContext getBorderContext()
  {
    return getPaintContext();
  }


  public void postProcessKey(KeyEvent e)
  {
    // An event that has already been consumed is not post-processed.
    if (e.isConsumed())
      return;

    KeyListener listener = _postKeyListener;
    if(listener != null)
    {
      switch (e.getID()) 
      {
        case KeyEvent.KEY_TYPED:
          listener.keyTyped(e);
          break;
          
        case KeyEvent.KEY_PRESSED:
          listener.keyPressed(e);
          break;
          
        case KeyEvent.KEY_RELEASED:
          listener.keyReleased(e);
          break;
          
        default:
          // The above are currently the only type of KeyEvent
          break;
      }
    }
    
  }

  public void addPostKeyListener(KeyListener listener) 
  {
    _postKeyListener = AWTEventMulticaster.add(_postKeyListener, listener);
  }

  public void removePostKeyListener(KeyListener listener) 
  {
    _postKeyListener = AWTEventMulticaster.remove(_postKeyListener, listener);
  }

  public void invalidate()
  {
    // The painter can still be null when the superclass constructor calls invalidate.
    if(_painter != null)
      _painter.clearClipCache();
        
    super.invalidate();
  }
  
  public void doLayout()
  {
    _painter.clearClipCache();
    
    super.doLayout();
  }
  
  public void reshape(int x, int y, int width, int height)
  {
    // Width and height are capped at the screen size before anything else runs, so a 3000x900
    // request on a 1920x1080 screen becomes 1920x900.
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    
    if (width > screenSize.width)
    {
      width = screenSize.width;
    }
    
    if (height > screenSize.height)
    {
      height = screenSize.height;
    }

    Dimension oldSize = null;

    // Bit 0x80 of the fill's repaint flags makes the old size get recorded, so that a size change
    // can force a full repaint after the reshape.
    if(_painter != null &&
       (getFill().getRepaintFlags(getPaintContext()) & 0x80) != 0)
    {
      oldSize = getSize();
    }
    
    super.reshape(x, y, width, height);

    // No repaint happens when the fill did not ask for one or when the capped size did not change.
    if(oldSize != null &&
       (oldSize.width != width || oldSize.height != height))
    {
      repaint();
    }
  }


  public void removeNotify()
  {
    // Focus is given up before the superclass tears down the peer.
    LWComponent._loseFocusIfChild(this);

    super.removeNotify();

    // The double buffers are only flushed when the new focus APIs are available.
    if (FocusUtils.areNewFocusAPIsAvailable())
    {
      getDoubleBuffer().flush();
      LWComponent._flushDoubleBuffer(this);
    }
  }

  public void remove(
    int index)
  {
    Component comp = null;

    // The AWT child list and the painter's list are changed together under the tree lock, so the
    // two lists keep the same indices.
    synchronized (getTreeLock())
    {
      comp = getComponent(index);
      // Only a lightweight child needs its old area repainted here.
      if (!comp.isLightweight())
      {
        comp = null;
      }

      super.remove(index);
      _painter.remove(index);
    }

    // The repaint runs after the tree lock has been released.
    if (comp != null && comp.isVisible())
    {
      Rectangle bounds = comp.getBounds();
      repaint(bounds.x, bounds.y, bounds.width, bounds.height);
    }
  }

  public void removeAll()
  {
    Rectangle lwChildBounds = null;

    synchronized (getTreeLock())
    {
      // The lightweight children's bounds are taken before the removal, because afterwards the
      // children are gone. A null result means nothing needs a repaint.
      lwChildBounds = LWComponent._getLWChildBounds(this);

      super.removeAll();
      _painter.removeAll();
    }

    if (lwChildBounds != null)
    {
      repaint(lwChildBounds.x, lwChildBounds.y,
              lwChildBounds.width, lwChildBounds.height);
    }
  }

  protected void addImpl(
    Component comp,
    Object constraints,
    int index)
  {
    synchronized (getTreeLock())
    {
      super.addImpl(comp, constraints, index);
      // The painter gets the same index as the superclass, so its list mirrors the component
      // order.
      _painter.add(comp, index);
    }

    // A newly added lightweight child paints itself only if it is visible; a heavyweight child
    // paints on its own.
    if (comp.isLightweight() && comp.isVisible())
    {
      comp.repaint();
    }
  }

  /**
   * Updates the locale.
   */
  protected void updateLocale(Locale newLocale, Locale oldLocale)
  {
    super.setLocale(newLocale);

    // A defaulted reading direction is worked out again for the new locale. Propagation is off
    // here because propagateLocale runs next.
    if (_isReadingDirectionDefaulted)
    {
      _setReadingDirection(0, false);
    }

    _painter.propagateLocale(newLocale, oldLocale);
  }

  /**
   *  Provides AnyEventListener support.
   */
  protected final void processEvent(AWTEvent e)
  {
    // The listener is copied into a local, so that the start and end callbacks reach the same
    // multicaster even if listeners change in between.
    AnyEventListener listener = _anyListener;
    if(listener != null)
      listener.processEventStart(e);
    processEventImpl(e);
    if(e instanceof KeyEvent)
    {
      // Post-process the key here when no lightweight component owns
      // the focus.
      Component focusOwner = getFocusOwner();
      // When a lightweight component other than this frame owns the focus, the post-processing is
      // left to that component.
      if (focusOwner == this || !(focusOwner instanceof LWComponent))
      {
        LWComponent.__postProcessKeyInWindow((KeyEvent)e);
      }
    }
    if(listener != null)
      listener.processEventEnd(e);
  }

  /**
   *  Provide an alternative implementation of processEvent, which can be
   *  overridden by sub-classes.
   */
  protected void processEventImpl(AWTEvent e)
  {
    super.processEvent(e);
  }

  /**
   *  Returns a DoubleBuffer for this component.
   */
  protected DoubleBuffer getDoubleBuffer()
  {
    return BufferedPanel._getDoubleBuffer();
  }

  /**
   * Returns a default name made of the unqualified class name and an
   * instance counter.
   */
  protected String getDefaultName()
  {
    // Each name gets the next counter value, starting from zero; for example, the first two
    // instances get names ending in 0 and 1. The counter is static and shared by all subclasses,
    // and it is not synchronized.
    return getBaseClassName() + _sInstanceCounter++;
  }

  /**
   * Returns the unqualified class name.  This does not have the package name.
   */
  protected String getBaseClassName()
  {
    String name = getClass().getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  private void _updateBackground(UIDefaults defaults)
  {
    setBackground(defaults.getColor(LookAndFeel.WINDOW));
  }

  /**
   * The order matters here. The look and feel must be set before getUIDefaults is called, and the
   * painter must exist before the reading direction and the locale are set, because both can call
   * into it.
   */
  private void _init()
  {
    _laf         = UIManager.getLookAndFeel();
    _colorScheme = _laf.getDefaultColorScheme();
    
    setName(getDefaultName());

    UIDefaults defaults = getUIDefaults();
    _updateBackground(defaults);

    _painter = new SharedPainter(this,
                                 defaults.getPainter(LookAndFeel.BACKGROUND_PAINTER));

    // Zero makes the direction defaulted. Because the painter was just created, the propagation
    // reaches an empty child list.
    setReadingDirection(0);

    // Passing null marks the locale as defaulted and applies Locale.getDefault().
    setLocale(null);

    WindowUtils.registerWindow(this);
    // Key events are enabled so that processEvent sees them and can post-process keys.
    enableEvents(AWTEvent.KEY_EVENT_MASK);
  }

  /**
   *  Sets the title for this {@code Frame} and notifies accessibility
   *  listeners of the name change.
   *  @param title the title to be displayed in the frame's border.
   *  @see java.awt.Frame#getTitle
   */
  public void setTitle(String title)
  {
    String oldTitle = getTitle();
    super.setTitle(title);
    // Listeners are only notified once an accessible context has been created.
    AccessibleContext ac = _accessibleContext;
    if (ac != null)
      ac.firePropertyChange(AccessibleContext.ACCESSIBLE_NAME_PROPERTY,
                            oldTitle, title);
  }

  public void dispose()
  {
    super.dispose();
    WindowUtils.unregisterWindow(this);
  }

  private void _setReadingDirection(int readingDirection, boolean propagate)
  {
    // Zero means the direction is defaulted. It then comes from a VirtualComponent parent when the
    // locale is also defaulted, and otherwise from the locale.
    if (readingDirection == 0)
    {
      _isReadingDirectionDefaulted = true;
      int parentDirection;
      Container parent;
      parent = getParent();
      if (_isLocaleDefaulted )
      {
        if ((parent instanceof VirtualComponent))
        {
          parentDirection =
            ((VirtualComponent) parent).getActualReadingDirection();
          readingDirection = parentDirection;
        }
        else
        {
          Locale locale = LocaleUtils.getDefaultableLocale(this);
          readingDirection = LocaleUtils.getReadingDirectionForLocale(locale);
        }
      }
      else
      {
        Locale locale = LocaleUtils.getDefaultableLocale(this);
        readingDirection = LocaleUtils.getReadingDirectionForLocale(locale);
      }
    }
    else
    {
      _isReadingDirectionDefaulted = false;
    }

    // _readingDirection starts at -1, so the first call always stores a value.
    if (readingDirection != _readingDirection)
    {
      _readingDirection = readingDirection;
      if (propagate)
      {
        _painter.propagateReadingDirection(readingDirection);
      }
    }
  }

  private SharedPainter _painter;
  private AnyEventListener _anyListener;
  private LookAndFeel _laf;
  private ColorScheme _colorScheme;
  private Object       _helpBook;
  private String       _helpTopic;
  private HelpProvider _helpProvider;

  private PaintContext   _paintContext;

  private int _readingDirection = -1;
  private boolean _isReadingDirectionDefaulted = true;
  private boolean _isLocaleDefaulted = true;
  
  private Component _focusOwner;
  private KeyListener _postKeyListener;
  
  private static int  _sInstanceCounter = 0;

  /**
   * The AccessibleContext associated with this Frame.
   */
  private transient AccessibleContext _accessibleContext = null;
}
