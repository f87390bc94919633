package oracle.bali.ewt;

import java.awt.AWTEvent;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Dictionary;

import javax.swing.UIDefaults;
import javax.swing.UIManager;

import oracle.bali.ewt.elaf.EWTLookAndFeel;
import oracle.bali.ewt.painter.PaintContext;
import oracle.bali.ewt.painter.PaintContextComponent;
import oracle.bali.ewt.painter.PaintContextProxy;
import oracle.bali.ewt.painter.Painter;
import oracle.bali.ewt.plaf.UIUtils;
import oracle.bali.ewt.util.ImmInsets;
import oracle.bali.ewt.util.LocaleUtils;

/**
 * Extension to AWT's Component class that supports the "paint context"
 * and "painter" mechanism.
 */
public class LWComponent extends PaintContextComponent
{
  /**
   * Create a LWComponent.
   */
  public LWComponent()
  {
    // The look and feel must be installed before any UI delegate is looked up. The check in
    // _tryInstallation makes later constructions cost only a defaults lookup.
    _tryInstallation();
  }

  /**
   * Set the fill painter for this component. The fill painter
   * will be painted when the component's interior is painted
   * (within its clipping region). View the fill painter as if it
   * is drawn on a board behind the logical children of this component.
   * This is useful for painting backdrops and faceless horizontal or
   * vertical rules.
   */

  public void setFill(Painter fill)
  {
    _fill = fill;
    repaint();
  }

  /**
   * Returns the fill painter for this component.
   */
  public Painter getFill()
  {
    return(_fill);
  }

  /**
   * Get this component's alignment. The alignment will be an
   * {@link oracle.bali.ewt.util.SwingConstants} HORIZONTAL_ALIGNMENT value.
   * @see #setAlignment
   */
  public int getAlignment()
  {
    return(_alignment);
  }

  /**
   * Set this component's alignment. The alignment should be an
   * {@link oracle.bali.ewt.util.SwingConstants} HORIZONTAL_ALIGNMENT value.
   */
  public void setAlignment(int alignment)
  {
    _alignment = alignment;
  }

  /**
   * Returns this component's actual alignment. This is the result of
   * performing the logic of resolving the DEFAULT (0) alignment to
   * location-specific alignment.
   */
  public int getActualAlignment()
  {
    int alignment = getAlignment();

    // An alignment of 0 means DEFAULT and follows the reading direction; any other value is
    // returned as set.
    return
      (alignment == 0)
      ? LocaleUtils.getAlignmentForReadingDirection(
          getActualReadingDirection()
         )
      : alignment;
  }

  /**
   * Returns this components actual reading direction. This is the result
   * of performing reading direction resolution.
   */
  public int getActualReadingDirection()
  {
    return getPaintContext().getReadingDirection();
  }

  /**
   * Freezes repaint. This increases a counter on repaints.
   * All calls to repaint* are stored and issued as one when
   * unfreezeRepaints() is called the same number of times.
   * @see #unfreezeRepaints
   */
  public void freezeRepaints()
  {
    _repaintFrozenLevel++;
  }

  /**
   * Unfreezes repaint. This decreases a counter on repaints.
   * All calls to repaint* are stored and issued as one when
   * this function is called the same number of times as
   * freezeRepaints().
   * @see #freezeRepaints
   */
  public void unfreezeRepaints()
  {
    // Each freezeRepaints() call must be matched by exactly one call here; an extra call drives
    // the level negative, so it never returns to zero and damage stays held.
    _repaintFrozenLevel--;

    if (_repaintFrozenLevel == 0)
    {
      Rectangle damage;
      Rectangle syncDamage;
      // Taking and clearing both pending rectangles under the lock keeps damage added by another
      // thread going to either this flush or the next freeze, never both or neither.
      synchronized(this)
      {
        damage = _frozenDamage;
        _frozenDamage = null;
        syncDamage = _frozenSyncDamage;
        _frozenSyncDamage = null;
      }
      if(syncDamage != null)
      {
        // When both kinds of damage overlap, they are painted as one synchronous repaint. The
        // union is then clipped to the visible area so it does not grow past what can be seen, and
        // the asynchronous repaint is dropped.
        if(damage != null && syncDamage.intersects(damage))
        {
          syncDamage.add(damage);
          // Here damage is reused as scratch space: computeVisibleRect overwrites it with the
          // visible bounds, and it is never used as pending damage again.
          computeVisibleRect(damage);
          _intersectRect(syncDamage, damage, syncDamage);
          damage = null;
        }
        paintImmediately(syncDamage.x, syncDamage.y,
                         syncDamage.width, syncDamage.height);
      }
      if(damage != null)
      {
        // Asynchronous damage is only queued after any synchronous paint, so the immediate paint
        // never waits on the queued one.
        repaint(damage.x, damage.y, damage.width, damage.height);
      }
    }
  }

  /**
   * Print a page of this component.
   */
  public void printPage(PaintContext context,
                        Dictionary   printProperties,
                        Graphics     g)
  {
    print(g);
  }

  /**
   * This method returns the size of the document we would like to print.
   */
  public Dimension getDocumentSize(PaintContext context,
                                   Dictionary   printProperties)
  {
    return getSize();
  }


  /**
   * Returns the bounds of the page at the given origin and size.
   */
  public Rectangle getPageBounds(PaintContext context,
                                 Dictionary printProperties,
                                 int         pageXOrigin,
                                 int         pageYOrigin,
                                 int         pageWidth,
                                 int         pageHeight)
  {
    return new Rectangle(pageXOrigin, pageYOrigin, pageWidth, pageHeight);
  }

  /**
   * Repaint the interior of this component.
   */
  public final void repaintInterior()
  {
    ImmInsets insets = getBorderInsets();
    // Width and height are the component size minus both insets; for example, 100 wide with insets
    // 5 and 3 gives x=5, width=92.
    repaint(insets.left, insets.top,
            ((getWidth() - (insets.left + insets.right))),
            ((getHeight() - (insets.top + insets.bottom))));
  }

  /**
   * Repaint the interior of this component.
   */
  public final void repaintInterior(int x,
                                    int y,
                                    int width,
                                    int height)
  {
    ImmInsets innerOrigin = getBorderInsets();
    // Coordinates are relative to the interior, so only the origin moves by the insets; the size
    // passes through unchanged.
    repaint(x + innerOrigin.left, y + innerOrigin.top,
            width, height);
  }

  /**
   * Paint the interior of this component immediately.
   */
  public final void paintImmediateInterior()
  {
    ImmInsets insets = getBorderInsets();
    paintImmediately(insets.left, insets.top,
            ((getWidth() - (insets.left + insets.right))),
            ((getHeight() - (insets.top + insets.bottom))));
  }

  /**
   * Paint the interior of this component immediately.
   */
  public final void paintImmediateInterior(int x,
                                      int y,
                                      int width,
                                      int height)
  {
    ImmInsets innerOrigin = getBorderInsets();
    paintImmediately(x+innerOrigin.left, y+innerOrigin.top, width, height);
  }

  /**
   * Returns <code>Insets</code> corresponding to the border used by the
   * LWComponent.
   */
  public final ImmInsets getBorderInsets()
  {
    return UIUtils.getInsets(this);
  }


  /**
   * Return a PaintContext for the given print object.
   */
  public PaintContext getPrintPaintContext(Graphics printGraphics)
  {
     if (printGraphics == null)
     {
       throw new IllegalArgumentException();
     }

     return new PrintContext(printGraphics);
  }

  /**
   * Utility for clipping a rectangle in local coordinates to the visible
   * area taking into account all parents.
   */
  public final void clipToParents(Rectangle visibleRect)
  {
    computeVisibleRect(visibleRect);
  }

  /**
   * Repaints the component immediately, unless repaints are frozen
   * on this component or one of its LWComponent parents.
   */
  @Override
  public void paintImmediately(int x, int y, int w, int h)
  {
    // The call returns true when this component or an LWComponent ancestor is frozen. In that case
    // the area is saved for unfreezeRepaints and no painting happens now.
    if(!_addFrozenDamage(x, y, w, h, true))
    {
      super.paintImmediately(x, y, w, h);
    }
  }

  /**
   * Repaints this component, unless repaints are frozen
   * on this component or one of its LWComponent parents.
   */
  @Override
  public void repaint(long tm, int x, int y, int width, int height)
  {
    if(!_addFrozenDamage(x, y, width, height, false))
    {
      super.repaint(tm, x, y, width, height);
    }
  }

  /**
   * Overridden from PaintContextComponent.
   */
  @Override
  public void updateUI()
  {
    // A null UI is installed, so paintComponent draws only the background and the fill painter.
    setUI(null);
  }

  /**
   * Overridden from PaintContextComponent.
   */
  @Override
  public void addNotify()
  {
    // On Linux, the defaults may have changed since construction, so installation is retried
    // before the peer is created.
    if (_IS_LINUX)
      _tryInstallation();
    super.addNotify();
  }

  /**
   * Overridden from PaintContextComponent.
   */
  @Override
  public boolean isFocusTraversable()
  {
    return false;
  }


  //
  // Overrides PaintContextComponent
  //
  @Override
  protected void paintComponent(Graphics g)
  {
    // Without a UI delegate, an opaque component still has to fill its own background; otherwise
    // stale pixels would show.
    if (ui != null)
    {
      super.paintComponent(g);
    }
    else if (isOpaque())
    {
      UIUtils.fillBackground(g, this);
    }

    Painter fill = getFill();

    if (fill != null)
    {
      // The fill is painted over the full bounds after the background and before the children, so
      // it sits behind them.
      fill.paint(getPaintContext(), g, 0, 0, getWidth(), getHeight());
    }
  }

  //
  // Overrides PaintContextComponent
  //
  @Override
  protected void paintChildren(Graphics g)
  {
    super.paintChildren(g);
    // Painting over the children here keeps the overlay part of the same paint pass as the
    // children.
    paintOverChildren(g);
  }

  /**
   * For subclasses of LWComponent to paint something over
   * child components while respecting the atomic system for
   * drawing (i.e. don't just override paintChildren()).
   */
  protected void paintOverChildren(Graphics g)
  {
  }

  /**
   * Overridden from <code>PaintContextComponent<code>/<code>Component</code> to
   * optimize routing of events for lightweight components.
   */
  @Override
  protected final void processEvent(AWTEvent e)
  {
    processEventImpl(e);
  }

  /**
   * Replacement for <code>processEvent</code> for subclasses.
   * Subclasses should override this methods instead of <code>processEvent</code> which
   * has been made <code>final</code>.
   */
  protected void processEventImpl(AWTEvent e)
  {
    super.processEvent(e);
  }

  //
  // inner class PrintContext
  //
  private class PrintContext extends PaintContextProxy
  {
    public PrintContext(Graphics printGraphics)
    {
      _printGraphics = printGraphics;
    }

    @Override
    protected PaintContext getPaintContext()
    {
       return LWComponent.this.getPaintContext();
    }

    // Always display stuff as normal during print
    @Override
    public int getPaintState()
    {
      // State 0 makes printed output look like the normal state, whatever the live component's
      // state is.
      return 0;
    }

    @Override
    public FontMetrics getFontMetrics(Font font)
    {
      // Metrics come from the print Graphics so that text measures match the printer rather than
      // the screen.
      return _printGraphics.getFontMetrics(font);
    }

    private Graphics _printGraphics;
  }

  // repaint-freeze logic

  private boolean _addFrozenDamage(int x, int y, int width, int height,
                                   boolean synchronous)
  {
    boolean wasFrozen;

    if (_repaintFrozenLevel == 0)
    {
      // When this component is not frozen, the area is translated into the parent's coordinates
      // and offered upward. This way a freeze on any LWComponent ancestor also captures this
      // component's repaints.
      Container parent = getParent();
      if(parent instanceof LWComponent)
      {
        wasFrozen =
          ((LWComponent)parent)._addFrozenDamage(x+getX(),y+getY(),
                                                 width, height,
                                                 synchronous);
      }
      else
      {
        wasFrozen = false;
      }
    }
    else
    {
      Rectangle repaintRect = new Rectangle(x, y, width, height);

      synchronized(this)
      {
        // The level is checked again under the lock because another thread may have unfrozen after
        // the unlocked test.
        wasFrozen = _repaintFrozenLevel != 0;
        if(wasFrozen)
        {
          // Synchronous and asynchronous damage are kept as separate unions so unfreezeRepaints
          // can issue each in its own way.
          Rectangle damage = synchronous ? _frozenSyncDamage : _frozenDamage;
          if(damage == null)
          {
            damage = repaintRect;
          }
          else
          {
            damage.add(repaintRect);
          }
          if(synchronous)
          {
            _frozenSyncDamage = damage;
          }
          else
          {
            _frozenDamage = damage;
          }
        }
      }
    }
    return wasFrozen;
  }

  //
  // Installs the EWT look and feel unless it is already marked as
  // installed in the look and feel defaults.
  //
  private static void _tryInstallation()
  {
    UIDefaults defaults = UIManager.getLookAndFeelDefaults();

    // The marker sits in the look-and-feel defaults, so switching look and feel clears it and
    // installation runs again.
    if(Boolean.TRUE.equals(defaults.get(_KEY_INSTALLED)))
      return;

    try
    {
      EWTLookAndFeel.installEWTLookAndFeel();
      defaults.put(_KEY_INSTALLED, Boolean.TRUE);
    } 
    catch (Exception e)
    {
      // On failure, the marker is not set, so a later construction tries installation again.
      System.err.println("Could not install EWT look-and-feel:");
      e.printStackTrace();
    }
  }

  //
  // Calculates the intersection of two rectangles
  // !! This implementation avoids allocating an extra rectangle !
  //
  private static void _intersectRect(Rectangle destRect,
                                     Rectangle rect1, Rectangle rect2)
  {
    int rect1Left = rect1.x;
    int rect1Right = rect1Left + rect1.width;
    int rect1Top = rect1.y;
    int rect1Bottom = rect1Top + rect1.height;
    int rect2Left = rect2.x;
    int rect2Right = rect2Left + rect2.width;
    int rect2Top = rect2.y;
    int rect2Bottom = rect2Top + rect2.height;

    // The result is the larger of the two left/top edges and the smaller of the two right/bottom
    // edges. When the rectangles do not overlap, width or height comes out zero or negative.
    // destRect may be the same object as rect1 or rect2, because every edge is read before any
    // field is written.
    destRect.x = (rect1Left >= rect2Left) ? rect1Left : rect2Left;
    destRect.y = (rect1Top >= rect2Top) ? rect1Top : rect2Top;
    destRect.width = ((rect1Right <= rect2Right) ? rect1Right : rect2Right) - destRect.x;
    destRect.height = ((rect1Bottom <= rect2Bottom) ? rect1Bottom : rect2Bottom) - destRect.y;
  }

  //
  // DATA MEMBERS
  //

  private int           _alignment = 0;

  // state for repaint-freeze mechanism:
  private int           _repaintFrozenLevel;
  private Rectangle     _frozenDamage;
  private Rectangle     _frozenSyncDamage;
  
  private PaintContext _borderContext;

  private Painter       _fill;
  static private boolean _IS_LINUX;
  private final static String _KEY_INSTALLED =
    "oracle.bali.ewt.LWComponent.INSTALLED";
  
  
  static {
    String os = System.getProperty("os.name");
    _IS_LINUX = (os != null) && (os.indexOf("Linux") != -1);
  }
  
}
