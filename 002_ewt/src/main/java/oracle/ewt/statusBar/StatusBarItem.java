/*
 * Represents one rectangular item in a StatusBar, holding its bounds, visibility, minimum width
 * and expanding flag, plus a link to the owning StatusBar that setParent must supply. paint draws
 * a border from the parent's UI and then runs the subclass painter inside the border insets; the
 * minimum size comes from the same painter plus those insets. Changing visibility or minimum width
 * invalidates the parent, which then lays out and repaints every item. Accessibility goes through
 * a lazily built inner context that reports the item as a label and mostly defers to the parent
 * bar.
 */
package oracle.ewt.statusBar;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleComponent;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleRole;
import javax.accessibility.AccessibleState;
import javax.accessibility.AccessibleStateSet;

import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.PaintContextProxy;
import oracle.ewt.painter.Painter;
import oracle.ewt.util.ImmInsets;

/**
 * An item in a StatusBar.
 */

public abstract class StatusBarItem extends PaintContextProxy
         implements Accessible
{
  /**
   * Marker meaning the minimum width is computed from the painter and border rather than fixed;
   * the no-argument constructor uses it, together with expanding set to true.
   */
  public static final int   DEFAULT_SIZE    = -1;

  public StatusBarItem()
  {
    this(DEFAULT_SIZE,
         true);
  }
  
/**
 * @param minWidth The minimum -outer- width of the StatusBarItem.
 *  If the StatusBarItem contains a Border, which is not part of
 *  the child area, be sure to include that minimum width too.
 * @param expanding Whether the StatusBarItem can expand beyond
 *  its minimum size.
 */
  public StatusBarItem(
    int       minWidth,
    boolean   expanding)
  {
    // Either DEFAULT_SIZE or a fixed outer width that already includes any border; getMinimumWidth
    // returns a fixed value unchanged.
    _minWidth = minWidth;
    _expanding = expanding;
    _visible = true; 
  }
  
  /**
   * paint calls the result without a null check, while the minimum size methods treat null as zero
   * size.
   */
  protected abstract Painter getPainter();

  protected BorderPainter getBorderPainter()
  {
    // With no parent there is no border, so getOuterSize adds nothing and paint gives the painter
    // the full bounds.
    StatusBar parent = getParent();
    if (parent != null)
    {
      return parent.getStatusBarUI().
              getItemBorderPainter(parent);
    }
    
    return null;
  }
  
  public boolean isVisible()
  {
    return _visible;
  }
  
  public boolean contains(int x,
                          int y)
  {
    if (isVisible())
    {
      synchronized (this)
      {
        Point location = getLocation();
        Dimension dim = getSize();
  
        // The ranges are half-open: at location x 10 and width 100, x 109 is inside and x 110 is
        // outside.
        if ((x >= location.x) &&
            (x <  location.x + dim.width) &&
            (y >= location.y) &&
            (y <  location.y + dim.height))
        {
          return true;
        }
      }
    }
    else
    {
      return false;
    }
    
    return false;
  }

  public void setVisible(boolean visible)
  {
    // Setting the same value again does nothing, so the parent is invalidated and repainted only
    // on a real change.
    if (_visible != visible)
    {
      _visible = visible;
      invalidateParent(true);
    }
  }

  protected Painter getMinimumSizePainter()
  {
    // Subclasses can override this to measure with a different painter than the one used to paint.
    return getPainter();
  }
  
  public int getMinimumWidth()
  {
    if (_minWidth != DEFAULT_SIZE)
      return _minWidth;

    Painter painter = getMinimumSizePainter();
    // Example: painter width 40 with border insets left 2 and right 2 gives 44.
    int width = (painter != null)
                  ?  painter.getMinimumSize(this).width
                  : 0;
    return getOuterSize(width, true);
  }

  public int     getMinimumHeight()
  {
    // There is no fixed height; it is always the painter height plus the top and bottom insets.
    Painter painter = getMinimumSizePainter();
    int height = (painter != null)
                   ?  painter.getMinimumSize(this).height
                   : 0;
    return getOuterSize(height, false);
  }

  public final Dimension getMinimumSize()
  {
    // The computed width is stored in _minWidth, so later calls return it without measuring again.
    // Only setMinimumWidth, including setMinimumWidth(DEFAULT_SIZE), brings back measuring.
    if (_minWidth == DEFAULT_SIZE)
      _minWidth = getMinimumWidth();
    return new Dimension(_minWidth, 
                         getMinimumHeight());
  }
  
  public boolean isExpanding()
  {
    return _expanding;
  }
  
  public StatusBar getParent()
  {
    return _parent;
  }
  
  public Point getLocation()
  {
    // Coordinates are in the parent's interior space: repaint passes them to repaintInterior, and
    // the accessible location converts them with convertInteriorToOuter.
    return new Point(_x, _y);
  }

  public void    setLocation(
    int     x,
    int     y)
  {
    /// @todo Why does it not require invalidation?
    _x = x;
    _y = y;
  }

  public Rectangle getBounds()
  {
    return new Rectangle(_x, _y, _width, _height);
  }

  public void    setSize(
    int     width,
    int     height)
  {
    /// @todo Why does it not require invalidation?
    _width = width;
    _height = height;
  }

  public Dimension getSize()
  {
    return new Dimension(_width, _height);
  }
  
  public void setMinimumWidth(int minWidth)
  {
    // Passing DEFAULT_SIZE here brings back the measured width; the parent is invalidated only
    // while the item is visible and has a parent.
    _minWidth = minWidth;
    
    if (isVisible() && (getParent() != null))
      invalidateParent(true);
  }

  public void setParent(StatusBar parent)
  {
    // Attaching the item triggers no invalidation or repaint.
    _parent = parent;
  }

  public Object getPaintData(Object key)
  {
    // Returning a String for PaintContext.LABEL_KEY in a subclass gives the accessible context its
    // fallback name.
    return null;
  }

  public void paint(Graphics g)
  {
    Dimension dim = getSize();
    // A zero or negative width or height skips all painting, border included.
    if ((dim.width > 0) && (dim.height > 0))
    {
      Point location = getLocation();
      int x = location.x;
      int y = location.y;
      int w = dim.width;
      int h = dim.height;

      BorderPainter bp = getBorderPainter();

      if (bp != null)
      {
        bp.paint(this, g, x, y, w, h);
        // Example: bounds (10, 0, 100, 20) with insets of 1 on every side give the painter (11, 1,
        // 98, 18).
        ImmInsets ii = bp.getInsets(this);

        x += ii.left;
        y += ii.top;
        w -= (ii.left + ii.right);
        h -= (ii.top  + ii.bottom);
      }

      getPainter().paint(this, g, x, y, w, h);
    }
  }
  
  public AccessibleContext getAccessibleContext()
  {
    // Built on first request; accessAccessibleContext returns the field without creating it, so it
    // may return null.
    if (_accessibleContext == null)
      _accessibleContext = new Access();
    return _accessibleContext;
  }

  /**
   * For internal framework use.
   */  
  protected AccessibleContext accessAccessibleContext()
  {
    return _accessibleContext;
  }

  /**
   * Override to return the proper context
   */
  protected PaintContext getPaintContext() 
  {
    // Paint settings come from the parent bar; with no parent this is null.
    StatusBar parent = getParent();
    if (parent != null)
      return parent.getPaintContext();
    return null;
  }

  /**
   * Override to customize the behavior when changing
   * visibility
   */
  protected void invalidateParent(boolean repaint)
  {
    StatusBar parent = getParent();
    // An item with no parent has no layout to update.
    if (parent == null)
      return;

    if (repaint)
    {
      // Can't optimize this to just repainting one item, since
      // the size of this item may affect its siblings.
      parent.invalidate();
      parent.repaint();
    }
    else
    {
      parent.invalidate();
    }
  }

  protected void repaint()
  {
    StatusBar parent = getParent();
    // Only this item's rectangle is repainted, and only when it is visible and attached.
    if ((parent != null) && isVisible())
      parent.repaintInterior(_x, _y, _width, _height);
  }

  protected void invalidate()
  {
    StatusBar parent = getParent();
    // Unlike invalidateParent, this asks the parent for nothing while the item is hidden.
    if ((parent != null) && isVisible())
      parent.invalidate();
  }

  /**
   * Adds the border insets, if any, to an inner size.
   */
  protected int getOuterSize(int size, boolean horizontal)
  {
    if (getBorderPainter() != null)
    {
      ImmInsets ii = getBorderPainter().getInsets(this);
      // Example: an inner height of 14 with top and bottom insets of 1 gives 16.
      if (horizontal)
        size += ii.left + ii.right;
      else
        size += ii.top + ii.bottom;
    }
    return size;
  }

  /**
   * Masks the inherited paint state down to the states relevant
   * to status bar items.
   */
  public int getPaintState()
  {
    // Keeps only the bits of mask 5 from the inherited state; Access.isEnabled tests bit 1 of this
    // result.
    return super.getPaintState() & 5;
  }

  /**
   * Accessibility IMPL
   */
  private class Access extends AccessibleContext
   implements AccessibleComponent
  {
    public AccessibleRole getAccessibleRole()
    {
      // We want this role because the label is the only child, and
      // we want that rolled up into the label
      return AccessibleRole.LABEL;
    }

    public String getAccessibleName()
    {
      // An explicitly set accessibleName wins; otherwise the LABEL_KEY paint data is used only if
      // it is a String, and the result may be null.
      String name = accessibleName;
      // Got an accName specified explicitly?
      if (name == null)
      {
        Object o = getPaintData(PaintContext.LABEL_KEY);
        if (o instanceof String)
          name = (String)o;
      }

      // At this point, we either have no explicit name or we couldn't
      // get it from the paint data or some other source.
      // Don't grab the tooltip since that's not really supposed to be
      // the accName.
      return name;
    }

    public AccessibleStateSet getAccessibleStateSet()
    {
      // No state set is reported while unparented; otherwise the parent's states are used, minus
      // VISIBLE and SHOWING when the item is hidden.
      Accessible parent = getAccessibleParent();
      if (parent == null)
        return null;

      AccessibleStateSet states = parent.getAccessibleContext().
                                    getAccessibleStateSet();
      
      if (isVisible() == false)
      {
        states.remove(AccessibleState.VISIBLE);
        states.remove(AccessibleState.SHOWING);
      }
      return states;
    }

    public Accessible getAccessibleParent()
    {
      return StatusBarItem.this.getParent();
    }

    public int getAccessibleIndexInParent()
    {
      // -1 signals an item not attached to any status bar.
      StatusBar statusbar = StatusBarItem.this.getParent();
      if (statusbar == null)
        return -1;

      return statusbar.getItemIndex(StatusBarItem.this);
    }

    public int getAccessibleChildrenCount()
    {
      return 0;
    }

    public Accessible getAccessibleChild(int index)
    {
      // We do not expose these items directly; rolled up into parent
      return null;
    }

    public Locale getLocale()
                    throws IllegalComponentStateException
    {
      // With no parent no locale is reported.
      StatusBar statusbar = StatusBarItem.this.getParent();
      if (statusbar == null)
        return null;
      return statusbar.getLocale();
    }

    // IMPL: AccessibleComponent
    public AccessibleComponent getAccessibleComponent()
    {
      return this;
    }

    public Color getBackground()
    {
      return StatusBarItem.this.getPaintBackground();
    }
    /** @todo IMPL */
    public void setBackground(Color c)
    {
    }

    public Color getForeground()
    {
      return StatusBarItem.this.getPaintForeground();
    }
    /** @todo IMPL */
    public void setForeground(Color c)
    {
    }

    public Cursor getCursor()
    {
      StatusBar statusbar = StatusBarItem.this.getParent();
      Cursor cursor = null;
      
      if (statusbar != null)
        cursor = statusbar.getCursor();

      // Falls back to the default cursor when there is no parent or the parent reports none.
      if (cursor == null)
        cursor = Cursor.getDefaultCursor();

      // Returning null cursor is bad
      return cursor;
    }

    public void setCursor(Cursor c)
    {
    }

    public Font getFont()
    {
      return StatusBarItem.this.getPaintFont();
    }

    public void setFont(Font f)
    {
    }

    public FontMetrics getFontMetrics(Font f)
    {
      StatusBar statusbar = StatusBarItem.this.getParent();
      if (statusbar == null)
        return null;
      return statusbar.getFontMetrics(f);
    }

    public boolean isEnabled()
    {
      // Enabled means bit 1 of the masked paint state is clear.
      return (StatusBarItem.this.getPaintState() & 1) == 0;
    }

    public void setEnabled(boolean bool)
    {
    }

    public boolean isVisible()
    {
      return StatusBarItem.this.isVisible();
    }

    public void setVisible(boolean bool)
    {
    }

    public boolean isShowing()
    {
      // Requires the item to be visible and attached and its parent to be showing.
      return (isVisible() &&
              StatusBarItem.this.getParent() != null &&
              StatusBarItem.this.getParent().isShowing());
    }

    public boolean contains(Point p)
    {
      Point loc = StatusBarItem.this.getLocation();
      return StatusBarItem.this.contains(p.x + loc.x, p.y + loc.y);
    }

    public Point getLocationOnScreen()
    {
      Point loc = null;
      if (isShowing())
      {
        // Adds this context's getLocation, which is in the parent's outer coordinates, to the
        // parent's screen origin; null unless showing.
        loc = StatusBarItem.this.getParent().getLocationOnScreen();

        Point pt2 = getLocation();
        loc.x += pt2.x;
        loc.y += pt2.y;
      }
      return loc;
    }

    public Point getLocation()
    {
      StatusBar statusbar = StatusBarItem.this.getParent();
      if (statusbar == null)
        return null;
      
      Point pt = StatusBarItem.this.getLocation();
      // Turns the item's interior position into the parent's outer coordinates; null when
      // unparented.
      return statusbar.convertInteriorToOuter(pt.x, pt.y);
    }

    /** @todo IMPL */
    public void setLocation(Point p)
    {
    }

    public Rectangle getBounds()
    {
      // Null unless showing; otherwise the item's bounds in interior coordinates.
      if (!isShowing())
        return null;
      
      return StatusBarItem.this.getBounds();
    }

    /** @todo IMPL */
    public void setBounds(Rectangle r)
    {
    }

    public Dimension getSize()
    {
      return StatusBarItem.this.getSize();
    }

    /** @todo IMPL */
    public void setSize(Dimension d)
    {
    }

    public Accessible getAccessibleAt(Point p)
    {
      return null;
    }

    public boolean isFocusTraversable()
    {
      return false;
    }

    /** @todo IMPL */
    public void requestFocus()
    {
    }

    /** @todo IMPL */
    public void addFocusListener(FocusListener l)
    {
    }

    /** @todo IMPL */
    public void removeFocusListener(FocusListener l)
    {
    }
  }
  /**
   * Created lazily by getAccessibleContext.
   */
  private AccessibleContext         _accessibleContext;

  private StatusBar                 _parent;
  /**
   * Position and size are written by setLocation and setSize without any invalidation.
   */
  private int                       _x;
  private int                       _y;
  private int                       _width;
  private int                       _height;

  /**
   * Either DEFAULT_SIZE or a width that getMinimumSize may have cached.
   */
  private int                       _minWidth;
  private boolean                   _expanding;
  /**
   * Items start out visible.
   */
  private boolean                   _visible;
}
