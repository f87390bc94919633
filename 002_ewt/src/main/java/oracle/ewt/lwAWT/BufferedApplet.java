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
import java.awt.Window;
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
import oracle.ewt.popup.PopupApplet;
import oracle.bali.ewt.util.FocusUtils;
import oracle.ewt.util.ImmInsets;
import oracle.ewt.util.LocaleUtils;
import oracle.ewt.util.WindowUtils;

/**
 * Heavyweight applet that paints through a SharedPainter into a double buffer, acts as the focus
 * and key post-processing root for its lightweight children, and carries its own look and feel,
 * color scheme, help settings, locale and reading direction.
 */
public class BufferedApplet extends PopupApplet
  implements HelpCapable,
             ImmediatePainter,
             DoubleBufferer,
             VirtualComponent,
             FocusRoot,
             KeyProcessor,
             Accessible
{
  public BufferedApplet()
  {
    super();

    _laf = UIManager.getLookAndFeel();
    _colorScheme = _laf.getDefaultColorScheme();
    setName(getDefaultName());

    UIDefaults uid = getUIDefaults();

    _updateBackground(uid);
    // Must run after _laf is set, since getUIDefaults() reads it; _painter stays null until this
    // line, which repaint() and invalidate() check for.
    _painter = new SharedPainter(this,
                                 uid.getPainter(LookAndFeel.BACKGROUND_PAINTER));

    // Start with a defaulted reading direction, taken from the parent
    // or the locale
    setReadingDirection(VirtualComponent.READING_DIRECTION_UNDEFINED);

    //
    // Enable key events so that they pass through processEvent().
    //
    enableEvents(AWTEvent.KEY_EVENT_MASK);
  }
  
  public void init()
  {
    super.init();
    _lastSize = null;
  }

  public void start()
  {
    super.start();
    // _lastSize is null until stop() runs after init(), so the first start() keeps the size the
    // applet was given.
    if (_lastSize != null)
    {
      setSize(_lastSize.width, _lastSize.height);
      validate();
    }
    
  }
  
  public void stop()
  {
    super.stop();
    // Remembered so a later start() restores this size.
    _lastSize = getSize();
  }


  /**
   * @see oracle.ewt.LookAndFeelCapable#setLookAndFeel(LookAndFeel)
   */
  public void setLookAndFeel(LookAndFeel laf)
  {
    if (laf == null)
      laf = UIManager.getLookAndFeel();

    if (_laf != laf)
    {
      _laf = laf;
      // A null scheme stays null; otherwise it is mapped to the new look and feel's equivalent
      // scheme.
      if (_colorScheme != null)
        _colorScheme = laf.getColorScheme(_colorScheme);
      _updateBackground(getUIDefaults());
    }
  }

  /**
   * @see oracle.ewt.LookAndFeelCapable#getLookAndFeel()
   */
  public LookAndFeel getLookAndFeel()
  {
    return _laf;
  }


  /**
   * @see oracle.ewt.LookAndFeelCapable#setColorScheme(ColorScheme)
   */
  public void setColorScheme(ColorScheme scheme)
  {
    _colorScheme = scheme;
    _updateBackground(getUIDefaults());
  }

  /**
   * @see oracle.ewt.LookAndFeelCapable#getColorScheme()
   */
  public ColorScheme getColorScheme()
  {
    return _colorScheme;
  }


  public void setRootFocusOwner(Component newFocusOwner)
  {
    _focusOwner = newFocusOwner;
  }

  public Component getRootFocusOwner()
  {
    return _focusOwner;
  }

  /**
   * @see oracle.ewt.lwAWT.AnyEventCapable#addAnyEventListener(AnyEventListener)
   */
  public synchronized void addAnyEventListener(AnyEventListener anyEventListener)
  {
    _anyListener = AnyEventMulticaster.add(_anyListener, anyEventListener);
  }

  /**
   * @see oracle.ewt.lwAWT.AnyEventCapable#removeAnyEventListener(AnyEventListener)
   */
  public synchronized void removeAnyEventListener(AnyEventListener anyEventListener)
  {
    _anyListener = AnyEventMulticaster.remove(_anyListener, anyEventListener);
  }

  /**
   * @see HelpCapable#getHelpTopic()
   */
  public String getHelpTopic()
  {
    String helpTopic = _helpTopic;
    if (helpTopic != null)
    {
      return helpTopic;
    }

    // The topic is inherited from the parent only when neither a book nor a provider is set here,
    // so local help settings are never mixed with an inherited topic.
    if ((_helpBook == null) && (_helpProvider == null))
    {
      HelpCapable helpCapable = LWComponent._getParentHelpCapable(this);

      if (helpCapable != null)
      {
        return helpCapable.getHelpTopic();
      }
    }
    
    return null;
  }

  /**
   * Set the help topic for this applet.
   */
  public void setHelpTopic(String helpTopic)
  {
    _helpTopic = helpTopic;
  }


  /**
   * @see HelpCapable#getHelpBook()
   */
  public Object getHelpBook()
  {
    Object helpBook = _helpBook;
    if (helpBook != null)
    {
      return helpBook;
    }

    // The book is inherited only when no provider is set here.
    if (_helpProvider == null)
    {
      HelpCapable helpCapable = LWComponent._getParentHelpCapable(this);

      if (helpCapable != null)
      {
        return helpCapable.getHelpBook();
      }
    }
    
    return null;
  }

  /**
   * Set the help book ID for this applet.
   */
  public void setHelpBook(Object helpBook)
  {
    _helpBook = helpBook;
  }


  /**
   * @see HelpCapable#getHelpProvider()
   */
  public HelpProvider getHelpProvider()
  {
    HelpProvider provider = _helpProvider;

    // Falls back through the parent's provider to the global default, so callers normally get a
    // provider.
    if (provider == null)
    {
      HelpCapable helpCapable = LWComponent._getParentHelpCapable(this);

      if (helpCapable != null)
      {
        provider = helpCapable.getHelpProvider();
      }

      if (provider == null)
      {
        provider = LWComponent.getDefaultHelpProvider();
      }
    }

    return provider;
  }

  /**
   * Set the help provider for this applet.
   */
  public void setHelpProvider(HelpProvider provider)
  {
    _helpProvider = provider;
  }


  /**
   * @see HelpCapable#showHelp()
   */
  public void showHelp()
  {
    _painter.showHelp();
  }

  /**
   * @see java.awt.Component#setLocale(Locale)
   */
  public void setLocale(Locale locale)
  {
    // A null locale means the default locale; it is compared and
    // propagated as such, but remembered as defaulted.
    Locale oldLocale = LocaleUtils.getDefaultableLocale(this);
    Locale newLocale = locale;

    if (locale == null)
    {
      _isLocaleDefaulted = true;
      // A null locale is compared as the default locale, while _isLocaleDefaulted keeps it tracked
      // as defaulted.
      newLocale = Locale.getDefault();
    }
    else
    {
     _isLocaleDefaulted = false;
    }

    // A changed locale goes through updateLocale, which also refreshes the reading direction and
    // propagates to children; otherwise only the AWT locale (possibly null) is stored.
    if (newLocale.equals(oldLocale) == false)
    {
      updateLocale(newLocale, oldLocale);
    }
    else
    {
      super.setLocale(locale);
    }
  }

  public void setReadingDirection(int direction)
  {
    _setReadingDirection(direction, true);
  }

  /**
   * Return the reading direction of the applet.
   * @return the current reading direction of context if defined, 
   *   otherwise LWComponent.READING_DIRECTION_UNDEFINED.
   * @see VirtualComponent#setReadingDirection
   */
  public int getReadingDirection()
  {
    // A defaulted direction reports UNDEFINED even though _readingDirection holds the resolved
    // value.
    if (_isReadingDirectionDefaulted)
    {
      return VirtualComponent.READING_DIRECTION_UNDEFINED;
    }
    else
    {
      return _readingDirection;
    }
  }

  /**
   * @see VirtualComponent#getActualReadingDirection
   */
  public int getActualReadingDirection()
  {
    return _readingDirection;
  }


  public void setFill(Painter fill)
  {
    _painter.setFill(fill);
  }

  public Painter getFill()
  {
    return _painter.getFill();
  }

  public BorderPainter getBorderPainter()
  {
    return null;
  }

  /**
   * Opaque: the applet paints its own whole background.
   */
  public boolean isTransparent() { return false; }

  public boolean isPaintPropagationRequired()
  {
    return false;
  }

  // The insets come from the border painter, not from AWT

  public final Insets insets()
  {
    return getInsets();
  }

  public final Insets getInsets()
  {
    return getBorderInsets().toInsets();
  }

  public final ImmInsets getBorderInsets()
  {
    BorderPainter border = getBorderPainter();
    if (border != null)
    {
      return border.getInsets(getPaintContext());
    }
    else
    {
      return ImmInsets.getEmptyInsets();
    }
  }

   
  public void freezeRepaints()
  {
    _painter.freezeRepaints();
  }

  public void unfreezeRepaints()
  {
    _painter.unfreezeRepaints(getDoubleBuffer());
  }

  public void paintImmediate(int x, int y, int width, int height)
  {
    _painter.paintImmediate(x, y, width, height, getDoubleBuffer());
  }

  /**
   * Same as paintImmediate, since each component must clip its own painting.
   */
  public void paintImmediateUnclipped(int x, int y, int width, int height)
  {
    // Individual components are required to clip their own paints
    paintImmediate(x, y, width, height);
  }
  
  public boolean isChildClipped(Component child)
  {
    return _painter.isChildClipped(child);
  }

  public void addNotify()
  {
    super.addNotify();

    // Pick up the locale now that the applet has a parent
    if (_isLocaleDefaulted)
    {
      Locale newLocale = LocaleUtils.getDefaultableLocale(this);
      Locale oldLocale = Locale.getDefault();

      updateLocale(newLocale, oldLocale);
    }

    // Cached here so isActive() can compare it with the active window.
    _parentFrame = WindowUtils.parentFrame(this);

    WindowUtils.registerApplet(this);
  }

  /**
   * Repaint reaches AWT only when the painter asks for it, for example not while repaints are
   * frozen.
   */
  public void repaint(long tm, int x, int y, int width, int height)
  {
    // May be called in super constructor
    if ((_painter != null) &&
        (_painter.repaint(x, y, width, height)))
    {
      super.repaint(tm, x, y, width, height);
    }
  }

  public void update(Graphics g)
  {
    // AWT separates "erase background" from "paint foreground".
    // Since we're implementing our own double-buffering scheme,
    // we always go to paint(g) directly.
    paint(g);
  }

  public void paint(Graphics g)
  {
    // Painting is skipped when not showing, since the double buffer should not be drawn to a
    // hidden surface.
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

  public AccessibleContext getAccessibleContext()
  {
    if (_accessibleContext == null)
    {
      _accessibleContext = new Access();
    }

    return _accessibleContext;
  }

  /**
   * Test for active window.
   * @return true if the parent frame is the active window
   */
  public boolean isActive()
  {
    return (WindowUtils.getActiveWindow() == _parentFrame);
  }

  // Cached on first use
  public PaintContext getPaintContext()
  {
    if (_paintContext == null)
    {
      _paintContext = new VComponentPaintContext(this);
    }
    return _paintContext;
  }


  /**
   * @see LWComponent#getBorderContext()
   */
  public PaintContext getBorderContext()
  {
    return getPaintContext();
  }


  //
  // KeyProcessor implementation
  //

  /**
   * Process keys after regular focus process.
   */
  public void postProcessKey(KeyEvent keyEvent)
  {
    if (keyEvent.isConsumed())
      return;

    KeyListener postKeyListener = _postKeyListener;
    if (postKeyListener != null)
    {
      switch (keyEvent.getID())
      {
      case KeyEvent.KEY_TYPED:
        postKeyListener.keyTyped(keyEvent);
        break;
      case KeyEvent.KEY_PRESSED:
        postKeyListener.keyPressed(keyEvent);
        break;
      case KeyEvent.KEY_RELEASED:
        postKeyListener.keyReleased(keyEvent);
        break;
      }
    }
  }

  public void addPostKeyListener(KeyListener listener)
  {
    _postKeyListener
      = AWTEventMulticaster.add(_postKeyListener, listener);
  }

  public void removePostKeyListener(KeyListener listener)
  {
    _postKeyListener
      = AWTEventMulticaster.remove(_postKeyListener, listener);
  }


  // --- Overrides of our parents ---

  /**
   * Invalidates the applet.
   *
   * Clears the clip cache when we do.
   */
  public void invalidate()
  {
    // _painter could be null during applet creation
    if (_painter != null)
      _painter.clearClipCache();

    super.invalidate();
  }

  /**
   * Lays out the applet.
   *
   * Clears the clip cache when we do.
   */
  public void doLayout()
  {
    _painter.clearClipCache();

    super.doLayout();
  }

  /**
   * Reshape the component using a traditional x/y/width/height tuple.
   *
   * Repaints the applet on a size change when the fill asks to be
   * redrawn on resize.
   */
  public void reshape(int x, int y, int width, int height)
  {
    Dimension oldSize = null;

    // Flag 0x80: the fill redraws on resize
    if ((getFill().getRepaintFlags(getPaintContext()) &
         0x80) != 0)
    {
      oldSize = getSize();
    }

    super.reshape(x, y, width, height);

    if (oldSize != null)
    {
      if ((oldSize.width != width) || (oldSize.height != height))
      {
        repaint();
      }
    }
  }

  /**
   * Remove the component at the indicated position.
   *
   * Repaints the area of a removed visible lightweight child.
   */
  public void remove(int position)
  {
    Component c;
    
    synchronized (getTreeLock())
    {
      // The child must be read before super.remove(position), because afterwards the index refers
      // to a different child or is out of range.
      c = getComponent(position);
      if (!c.isLightweight())
        c = null;

      super.remove(position);
      // The painter's child list is kept index-aligned with the container's, so both removals
      // happen under the tree lock.
      _painter.remove(position);
    }

    // The repaint happens outside the tree lock, after the child is gone, so the exposed area
    // shows the content now underneath.
    if ((c != null) && c.isVisible())
    {
      // The painter no longer knows c, so repaint its bounds here
      Rectangle bounds = c.getBounds();
      repaint(bounds.x, bounds.y, bounds.width, bounds.height);
    }
  }
  
  public void removeAll()
  {
    Rectangle bounds;
    
    synchronized (getTreeLock())
    {
      // Bounds are collected before removal; a null result means nothing needs repainting
      // afterwards.
      bounds = LWComponent._getLWChildBounds(this);
      
      super.removeAll();
      _painter.removeAll();
    }

    if (bounds != null)
      repaint(bounds.x, bounds.y, bounds.width, bounds.height);
  }

  public void removeNotify()
  {
    // Focus and registration are dropped before super.removeNotify() tears down the peer; the
    // parent frame is cleared so isActive() no longer matches it.
    LWComponent._loseFocusIfChild(this);

    WindowUtils.unregisterApplet(this);
    _parentFrame = null;
    super.removeNotify();

    //
    // Flush the double buffer to free images and reduce footprint
    //
    if (FocusUtils.areNewFocusAPIsAvailable())
    {
      // The double buffer is flushed only when the newer focus APIs are available.
      DoubleBuffer buffer = getDoubleBuffer();
      buffer.flush();
      LWComponent._flushDoubleBuffer(this);
    }
  }

  /**
   * Final so the start/end notifications and key post-processing always wrap dispatch; subclasses
   * override processEventImpl instead.
   */
  protected final void processEvent(AWTEvent e)
  {
    // Read once into a local so that start and end notifications reach the same listener even if
    // listeners change while the event is processed.
    final AnyEventListener anyListener = _anyListener;

    if (anyListener != null)
      anyListener.processEventStart(e);

    processEventImpl(e);

    // KeyEvents can come more than our way so KeyProcess allows
    // for the event postprocessing.

    if (e instanceof KeyEvent)
    {
      Window win = WindowUtils.getWindow(this);
      if (win != null)
      {
        Component focus = win.getFocusOwner();

        if ((focus == this) || !(focus instanceof LWComponent))
        {
          // Post-processing runs here only when the applet itself or a non-LWComponent owns focus,
          // so the same key is not post-processed twice when a lightweight child already handled
          // it.
          LWComponent.__postProcessKeyInWindow((KeyEvent) e);
        }
      }
    }

    if (anyListener != null)
      anyListener.processEventEnd(e);
  }

  protected void processEventImpl(AWTEvent e)
  {
    super.processEvent(e);
  }


  protected void addImpl(Component comp, Object constraints, int index)
  {
    synchronized (getTreeLock())
    {
      // The painter is told the same index as the container, under the tree lock, to keep the two
      // child lists in step.
      super.addImpl(comp, constraints, index);
      _painter.add(comp, index);
    }

    if (comp.isLightweight() && comp.isVisible())
    {
      //
      // Repaint a visible lightweight child once it has been added
      //
      comp.repaint();
    }
  }

  //
  // Methods
  //

  protected DoubleBuffer getDoubleBuffer()
  {
    return BufferedPanel._getDoubleBuffer();
  }

  protected String getDefaultName()
  {
    // The counter is static and unsynchronized and shared by all instances, so names look like
    // BufferedApplet0, BufferedApplet1 and so on.
    return getBaseClassName() + _sInstanceCounter++;
  }

  protected String getBaseClassName()
  {
    String className = getClass().getName();
    // For a name with no package, lastIndexOf returns -1 and the whole name is kept.
    return className.substring(className.lastIndexOf('.') + 1);
  }

  /**
   * Sets the new locale and propagates it to the children.
   */
  protected void updateLocale(Locale newLocale, Locale oldLocale)
  {
    super.setLocale(newLocale);

    // If the reading direction is defaulted, recompute it
    // for the new locale
    if (_isReadingDirectionDefaulted)
    {
      _setReadingDirection(READING_DIRECTION_UNDEFINED,
                           false);
    }

    _painter.propagateLocale(newLocale,
                             oldLocale);
  }

  private class Access extends AccessibleComponentImpl
  {
    public Access()
    {
      super(BufferedApplet.this);
    }

    public AccessibleRole getAccessibleRole()
    {
      return AccessibleRole.FRAME;
    }


    public AccessibleStateSet getAccessibleStateSet()
    {
      AccessibleStateSet states = super.getAccessibleStateSet();

      if (BufferedApplet.this.isActive())
      {
        states.add(AccessibleState.ACTIVE);
      }

      return states;
    }
  }



  private void _updateBackground(UIDefaults uid)
  {
    setBackground(uid.getColor(LookAndFeel.WINDOW));
  }
  
  /**
   * UNDEFINED marks the direction as defaulted and resolves it from the parent, but only when the
   * locale is also defaulted and the parent is a VirtualComponent; otherwise it comes from the
   * locale.
   */
  private void _setReadingDirection(int direction, boolean propagate)
  {
    if (direction == READING_DIRECTION_UNDEFINED)
    {
      _isReadingDirectionDefaulted = true;

      Container parent = getParent();

      if (_isLocaleDefaulted && (parent instanceof VirtualComponent))
      {
        direction = ((VirtualComponent)parent).getActualReadingDirection();
      }
      else
      {
        direction =
                  LocaleUtils.getReadingDirectionForLocale(LocaleUtils.getDefaultableLocale(this));
      }
    }
    else
    {
      _isReadingDirectionDefaulted = false;
    }

    // Children are told only on a real change, and only when propagate is true; updateLocale
    // passes false because propagateLocale handles the children.
    if (direction != _readingDirection)
    {
      _readingDirection = direction;

      if (propagate)
        _painter.propagateReadingDirection(direction);
    }
  }

  //
  // Class variables
  //

  private static int   _sInstanceCounter = 0;

  //
  // Instance variables
  //

  // Clip cache is nested inside the painter
  private SharedPainter             _painter;
  private AnyEventListener          _anyListener;

  private LookAndFeel _laf;
  private ColorScheme _colorScheme;
  private Object       _helpBook;
  private String       _helpTopic;
  private HelpProvider _helpProvider;

  // Cached paint context
  private PaintContext _paintContext;

  /**
   * Our parent Frame, set in addNotify().
   */
  private Frame        _parentFrame;

  // Instance config properties

  // AWT allows the user to set a null locale. This field
  // is true while the locale is defaulted, e.g. after
  // setLocale(null) is called.
  private boolean      _isLocaleDefaulted = true;

  // Fields supporting 3 ways to reading direction:
  //
  // _readingDirection:  <LTR | RTL>
  // _isReadingDirectionDefaulted: <true | false>
  //
  // // Ex: explicitly set to LTR
  // (_readingDirection = LTR, _isReadingDirectionDefaulted==false)
  // // Ex: explicitly set to RTL
  // (_readingDirection = RTL, _isReadingDirectionDefaulted==false)
  // // Ex: defaulted from parent (or locale)
  // (_readingDirection = RTL, _isReadingDirectionDefaulted==true)
  private int          _readingDirection = -1;
  private boolean      _isReadingDirectionDefaulted = true;

  private Component        _focusOwner;
  private KeyListener      _postKeyListener;
  private transient AccessibleContext _accessibleContext;
  private transient Dimension _lastSize;
}
