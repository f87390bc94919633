/*
 * Lets a component be scrolled by attached Adjustables. The content sits inside a clip container,
 * and scrolling moves the content's location by a negative offset. Scroll positions arrive through
 * handleHScroll and handleVScroll and become a canvas origin. Each layout pass resets the
 * adjustables' range and visible amount from the content and this component's sizes, then
 * reapplies their current values. With horizontal scrolling in a right-to-left reading direction,
 * origins are mirrored so position 0 shows the right edge of the content.
 */
package oracle.ewt.lwAWT.lwMenu;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import oracle.ewt.layout.PreferredSizeLayout;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.scrolling.Scrollable;
import oracle.ewt.scrolling.ScrollableException;

/**
 * Internal class, scrollable container for a large menu
 **/
final class ScrollableAdapter
     extends LWComponent
  implements Scrollable
{
  /**
   * The content lives inside _clip, which fills this component's center, so moving the content's
   * location inside _clip scrolls it.
   */
  public ScrollableAdapter(Component c, boolean hScroll, boolean vScroll)
  {
    _content = c;
    _hScrollable = hScroll;
    _vScrollable = vScroll;
    _clip = new LWComponent();
    _clip.setLayout(PreferredSizeLayout.getInstance());
    _clip.add("Content", _content);

    setLayout(new BorderLayout());
    add("Center", _clip);
  }

// ---   METHODS implementing Scrollable interface   --------------------------

  public void attachHAdjustable(Adjustable adj)
    throws ScrollableException
  {
    // The adjustable is only stored; its range is configured on the next layout pass.
    _hAdjustable = adj;
  }

  public void attachVAdjustable(Adjustable adj)
    throws ScrollableException
  {
    _vAdjustable = adj;
  }

  public void detachAdjustable(Adjustable adj)
    throws ScrollableException
  {
    // An adjustable that is attached to neither direction is ignored.
    if(_hAdjustable == adj)
      _hAdjustable = null;
    else if(_vAdjustable == adj)
      _vAdjustable = null;
  }

  public void handleHScroll(int position, int adjustingMode)
    throws ScrollableException
  {
    // Scrolling an axis that was not enabled at construction throws instead of being ignored;
    // adjustingMode is not used.
    if (!isHScrollable())
    {
      throw new ScrollableException();
    }
    // A position of 30 places the origin at x = -30, keeping the current y.
    setCanvasOrigin(-position, getCanvasOrigin().y);
  }

  public void handleVScroll(int position, int adjustingMode)
    throws ScrollableException
  {
    if (!isVScrollable())
    {
      throw new ScrollableException();
    }
    setCanvasOrigin(getCanvasOrigin().x, -position);
  }

  public Point getCanvasOrigin()
  {
    // In right-to-left mode the location is converted back to the logical origin: width 100,
    // content 300 wide and location x -150 give 100 - (-150 + 300) = -50.
    Point p =_content.getLocation();

   // reading direction 2 is right-to-left
   if(isHScrollable() && getActualReadingDirection() == 2)
     p.x = getSize().width - (p.x + _content.getSize().width);
    return p;
  }

  public Dimension getCanvasSize()
  {
    return _content.getSize();
  }

  public Rectangle getCanvasBounds()
  {
    Point p = getCanvasOrigin();
    Dimension d = getCanvasSize();
    return new Rectangle(p.x, p.y, d.width, d.height);
  }

  public Adjustable getHAdjustable()
  {
    return _hAdjustable;
  }

  public Adjustable getVAdjustable()
  {
    return _vAdjustable;
  }

  public Dimension getViewPortSize()
  {
    return _clip.getSize();
  }

  public boolean isHScrollable()
  {
    return _hScrollable;
  }

  public boolean isVScrollable()
  {
    return _vScrollable;
  }

  /**
  * @see java.awt.Container#layout
  **/
  synchronized public final void layout()
  {
    super.layout();
    // If _clip is still invalid after the BorderLayout pass, it is given this component's full
    // size and laid out at once, so the content size is current before the adjustables are
    // configured.
    if(!_clip.isValid())
    {
     _clip.setSize(getSize());
     _clip.doLayout();
    }
    // Every layout pass restores the content position from the adjustables' values.
   _configureAdjustables();
    Adjustable hAdj = getHAdjustable();
    Adjustable vAdj = getVAdjustable();
    // An axis without an adjustable is reset to origin 0.
    setCanvasOrigin((hAdj != null) ? -hAdj.getValue() : 0,
                    (vAdj != null) ? -vAdj.getValue() : 0);
  }

  public void setCanvasOrigin(int x, int y)
    throws ScrollableException
  {
    // This mirrors the origin: width 100, content 300 wide and x -50 give location 100 - (300 -
    // 50) = -150, so origin 0 aligns the content's right edge with the viewport's.
    if (isHScrollable() && getActualReadingDirection() == 2)
    {
      _content.setLocation(getSize().width - (_content.getSize().width + x), y);
    }
    else
    {
      _content.setLocation(x, y);
    }
  }

// ---   PRIVATE METHODS   --------------------------------------------------

  /**
   * Initializes the Adjustables positions and sizes. Can be called every
   * time the size of the ScrollableCanvas changes. The Adjustables value is
   * not changed to allow keeping the current ScrollableCanvas position.
   */
  private void _configureAdjustables()
  {
    // The content size becomes each adjustable's maximum and this component's size its visible
    // amount, both with a minimum of 0.
    Dimension dCanvas = _content.getSize();
    Dimension dPort   = getSize();

    Adjustable hAdj = getHAdjustable();

    if(hAdj != null)
    {
      hAdj.setMinimum(0);
      hAdj.setMaximum(dCanvas.width);
      hAdj.setVisibleAmount(dPort.width);
    }

    Adjustable vAdj = getVAdjustable();
    if(vAdj != null)
    {
      vAdj.setMinimum(0);
      vAdj.setMaximum(dCanvas.height);
      vAdj.setVisibleAmount(dPort.height);
    }
  }

  /**
   * The scrolled component, moved within _clip by setCanvasOrigin.
   */
  private Component      _content;
  /**
   * Clip container whose size getViewPortSize reports.
   */
  private LWComponent    _clip;
  /**
   * Fixed at construction; these flags decide whether the scroll handlers throw and whether
   * mirroring applies.
   */
  private boolean        _hScrollable;
  private boolean        _vScrollable;
  /**
   * These are null until attached, or after being detached.
   */
  private Adjustable     _hAdjustable;
  private Adjustable     _vAdjustable;
}
