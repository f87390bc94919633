/*
 * Scrolls a single child component inside a clipping container by moving the child to the negated
 * values of a horizontal and a vertical scrollbar. The constructor places the clip and both
 * scrollbars in a grid bag, registers the pane as the scrollbars' adjustment listener, and hides
 * both bars. Each doLayout sizes the scrollbar ranges from the child and viewport sizes, shows or
 * hides the bars by the display policy, and lays out once more if visibility changed. Outside code
 * reaches the bars through proxies that refuse range changes, and wheel scrolling moves whichever
 * bar is visible.
 */
package oracle.ewt.lwAWT;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import oracle.ewt.scrolling.MouseWheelScrolling;
import oracle.ewt.scrolling.MouseWheelUtils;
import oracle.ewt.util.ImmInsets;

/**
 * <code>LWScrollPane</code> is the lightweight implementation of
 * {@link java.awt.ScrollPane}. Like ScrollPane, this class provides
 * automatic horizontal and vertical scrolling (including panning) for a
 * single component contained within this scroll pane.
**/
public class LWScrollPane extends LWComponent
  implements AdjustmentListener, MouseWheelScrolling
{ 

  public static final int SCROLLBARS_AS_NEEDED = 0;

  public static final int SCROLLBARS_ALWAYS = 1;

  public static final int SCROLLBARS_NEVER = 2;

  /**
   * Create a new <code>LWScrollPane</code>. The default
   * <code>ScrollbarDisplayPolicy</code> is set to SCROLLBARS_AS_NEEDED.
   **/
  public LWScrollPane()
  {
    this(SCROLLBARS_AS_NEEDED);
  }

 /**
  * Construct a {@link LWScrollPane} supplied with one of the "policy"
  * for scrollbar display -- SCROLLBARS_AS_NEEDED, SCROLLBARS_ALWAYS and
  * SCROLLBARS_NEVER.
  */
  public LWScrollPane(int policy)
  {   
    // Only the three policy constants are accepted, so the switch in paramString has a case for
    // every stored policy.
    if ((policy != SCROLLBARS_NEVER) &&
        (policy != SCROLLBARS_AS_NEEDED ) &&
        (policy != SCROLLBARS_ALWAYS))
      throw new IllegalArgumentException("illegal scrollbar display policy");

    _displayPolicy = policy;

    _hAdjustable = new LWScrollPaneScrollbar(Adjustable.HORIZONTAL);
    _vAdjustable = new LWScrollPaneScrollbar(Adjustable.VERTICAL);
    // getHAdjustable and getVAdjustable hand out these proxies, so callers can change the value
    // and increments but get an AWTError on setMinimum, setMaximum or setVisibleAmount, which
    // _configureScrollbars sets itself.
    _hProxy = new LWScrollPaneProxy(_hAdjustable);
    _vProxy = new LWScrollPaneProxy(_vAdjustable);
    // The clip and both scrollbars must exist before _addComponents places them in the grid.
    _clip = _createClipComponent();

    _addComponents();

    // Let this object listen to scrollbar
    _hAdjustable.addAdjustmentListener(this);
    // With the pane as listener, every value change reaches adjustmentValueChanged, which moves
    // the content.
    _vAdjustable.addAdjustmentListener(this);

    // Turn off the scrollbar display by default.
    _hAdjustable.setVisible(false);
    // The bars stay hidden until doLayout, through _checkScrollbarVisibility, shows them for the
    // current policy and content.
    _vAdjustable.setVisible(false);

    // Default to activated scroll wheel.
    setWheelScrollingEnabled(true);
  }

  /**
   * Adding the current content again does nothing; any other component replaces it, and null only
   * removes it. Content goes into the clip, since addImpl on the pane throws.
   */
  public void addScrollComponent(Component c)
  {
    if(c != _content)
    {
      removeScrollComponent();
      if (c != null)
      {
        _content = c;
        _clip.add(_content);
      }
    }
  }

  public void adjustmentValueChanged(AdjustmentEvent e)
  {
    // Adjust the child component's position whenever either of
    // the scrollbars is scrolled via the adjusting.
    if (_content != null)
    {
      // A horizontal value of 30 puts the child at x = -30 in the clip, so the child's column 30
      // shows at the viewport's left edge.
      _content.setLocation( - _hAdjustable.getValue(),
                            - _vAdjustable.getValue());
    }
  }

 /**
  * Return the Component that is in turn scrolled through this scroll pane.
 **/
  public Component getScrollComponent()
  {

    return _content;
  }

  public Adjustable getHAdjustable()
  {
    return _hProxy;
  }

  /**
   * Reports the bar's preferred height even while it is hidden, unless the policy is
   * SCROLLBARS_NEVER; getViewportSize subtracts it only when the bar is visible.
   */
  public int getHScrollbarHeight()
  {
    int height = 0;
    if (_displayPolicy != SCROLLBARS_NEVER)
      height = _hAdjustable.getPreferredSize().height;

    return height;
  }

  public int getScrollbarDisplayPolicy()
  {    
    // Return the scrollbar display policy.
    return _displayPolicy;
  }


 /**
  * Return the current scrolling position of the LWScrollComponent
 **/
  public Point getScrollPosition()
  {
    // Without content this throws, which is why paramString reports (0,0) instead of calling it
    // when there is no content.
    if(null == _content)
        throw new NullPointerException("child is null");

    return new Point(_hAdjustable.getValue(),
                     _vAdjustable.getValue());
  }

 /**
  * This returns the size of the visible part of this scrollpane.
 **/
  public Dimension getViewportSize()
  {
    ImmInsets insets = getBorderInsets();
    Dimension size = getSize();
    // Example: a 200 by 100 pane with insets of 2 on each side and a visible vertical bar 16 wide
    // gives a viewport of 180 by 96.
    size.width -= (insets.right + insets.left);
    size.height -= (insets.top + insets.bottom);
    if (_vAdjustable.isVisible())
      size.width -= getVScrollbarWidth();
    if (_hAdjustable.isVisible())
      size.height -= getHScrollbarHeight();
    return size;
  }

  public Adjustable getVAdjustable()
  {
    return _vProxy;
  }

  public int getVScrollbarWidth()
  {
    int width = 0;
    if (_displayPolicy != SCROLLBARS_NEVER)
      width = _vAdjustable.getPreferredSize().width;

    return width;
  }

  public void removeScrollComponent()
  {
    if (_content != null)
    {
      _clip.remove(_content);
      _content = null;
    }
  }

  public final void setScrollPosition(Point p)
  {  
    setScrollPosition(p.x, p.y);
  }


  public void setScrollPosition(int x, int y)
  {  
    synchronized(getTreeLock())
    {

    if(null == _content)
        throw new NullPointerException("child is null");

    // Values are written straight to the real scrollbars, not the proxies.
    _hAdjustable.setValue(x);
    _vAdjustable.setValue(y);

    }
  }

  public void setWheelScrollingEnabled(boolean enabled)
  {
    if (enabled != _wheelScrolling)
    {
      _wheelScrolling = enabled;

      // The helper is created on first use; the constructor's call creates it and registers the
      // pane, since the flag starts false.
      if (_wheelUtils == null)
        _wheelUtils = new MouseWheelUtils();

      if (enabled)
        _wheelUtils.addMouseWheelListener(this);
      else
        _wheelUtils.removeMouseWheelListener(this);
    }
  }

  public boolean isWheelScrollingEnabled()
  {
    // Both the global wheel setting and this pane's flag must be on.
    return MouseWheelUtils.isWheelScrollingEnabled() &&
      _wheelScrolling;
  }

 /**
  * Scrolls the vertical scrollbar, or the horizontal one if only that
  * is visible. A "type" of 1 scrolls by the block increment, any other
  * by "amount" unit increments; a negative "orientation" scrolls backwards.
 **/
  public boolean handleWheelScrolling(int type, int amount, int orientation)
  {
    if (!isEnabled() || !isWheelScrollingEnabled() || amount == 0)
    {
      return false;
    }

    LWScrollbar adjustable = null;

    // The vertical bar takes priority; with neither bar visible the wheel event is not handled.
    if (_vAdjustable.isVisible())
    {
      adjustable = _vAdjustable;
    }
    else if (_hAdjustable.isVisible())
    {
      adjustable = _hAdjustable;
    }

    if (adjustable == null)
    {
      return false;
    }

    // Type 1 ignores amount and uses one block increment; otherwise amount 3 with a unit increment
    // of 10 gives 30, and a negative orientation makes it -30.
    int delta = (type == 1)?
                 adjustable.getBlockIncrement() :
                       amount * adjustable.getUnitIncrement();

    if (orientation < 0)
    {
      delta = -delta;
    }

    adjustable.setValue(adjustable.getValue() + delta);

    return true;
  }

  public Component getMouseWheelScrollingComponent()
  {
    return this;
  }

  public void doLayout()
  {
    super.doLayout();
    // The clip is laid out first so the sizes read by _configureScrollbars are current.
    if (!_clip.isValid())
      _clip.doLayout();
    _configureScrollbars();
    boolean hChanged = _checkScrollbarVisibility(_hAdjustable);
    boolean vChanged = _checkScrollbarVisibility(_vAdjustable);
    // Showing or hiding a bar changes the viewport size, so the grid is laid out again and the
    // ranges recomputed for the new viewport.
    if (hChanged || vChanged)
    {
      super.doLayout();
      _configureScrollbars();
    }
  }

  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // The scrollbars follow the pane's enabled state.
    _hAdjustable.setEnabled(enabled);
    _vAdjustable.setEnabled(enabled);
  }

  public String paramString()
  {
    String displayPolicy = null;
    ImmInsets insets = getBorderInsets();
    Point scrollPosition;

    switch (_displayPolicy)
    {
      case SCROLLBARS_AS_NEEDED:
        displayPolicy = "as-needed";
        break;
      case SCROLLBARS_ALWAYS:
        displayPolicy = "always";
        break;
      case SCROLLBARS_NEVER:
        displayPolicy = "never";
        break;
    }

    if (_content == null)
    {
      scrollPosition = new Point(0, 0);
    }
    else
    {
      scrollPosition = getScrollPosition();
    }

    return super.paramString() +
      ",ScrollPosition=(" +
        scrollPosition.x + "," + scrollPosition.y + ")" +
          ",Insets=(" +
            insets.top + "," + insets.left + "," +
              insets.bottom + "," + insets.right + ")" +
                ",ScrollbarDisplayPolicy=" + displayPolicy;
  }


// Hide some methods not supported by LWScrollPane.


  protected final void addImpl(Component comp, Object constraints, int index)
  {
    // Children are added only through addScrollComponent; the pane's own parts go through
    // super.addImpl.
    throw new IllegalArgumentException("Use addScrollComponent() instead");
  }

 
  private void _addComponents()
  {
    // The clip fills cell (0,0) and takes all spare space; the horizontal bar sits below it with
    // no vertical weight, and the vertical bar to its right with no horizontal weight. The
    // constraints object is reused, so fill stays BOTH for the bars.
    super.setLayout(new GridBagLayout());
    GridBagConstraints constraints = new GridBagConstraints();

    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.fill = GridBagConstraints.BOTH;
    super.addImpl(_clip, constraints, 0);

    constraints.gridx = 0;
    constraints.gridy = 1;
    constraints.weightx = 1.0;
    constraints.weighty = 0.0;
    super.addImpl(_hAdjustable, constraints, -1);

    constraints.gridx = 1;
    constraints.gridy = 0;
    constraints.weightx = 0.0;
    constraints.weighty = 1.0;
    super.addImpl(_vAdjustable, constraints, -1);
  }

  private boolean _checkScrollbarVisibility(LWScrollbar scrollbar)
  {
    boolean layoutChanged = false;
    Component scroll = getScrollComponent();
    // Under SCROLLBARS_AS_NEEDED a bar shows when the child is larger than the viewport along it:
    // a child 500 wide in a 300 wide viewport gives 200 > 0. Without content both bars are hidden
    // under every policy.
    if (scroll != null &&
         ((_displayPolicy == SCROLLBARS_ALWAYS) ||
          ((_displayPolicy == SCROLLBARS_AS_NEEDED) &&
           (scrollbar.getMaximum() - scrollbar.getVisibleAmount() > 0))))
    {
      if (!scrollbar.isVisible())
      {
        scrollbar.setVisible(true);
        layoutChanged = true;
      }
    }
    else if (scrollbar.isVisible())
    {
      scrollbar.setVisible(false);
      layoutChanged = true;
    }

    return layoutChanged;
  }

  private void _configureScrollbars()
  {
    // With no content the scrollbar ranges and values are left as they are.
    if (_content == null)
    {
      return;
    }

    Dimension child = _content.getSize();
    Dimension viewPort = _clip.getSize();

    int origHValue = _hAdjustable.getValue();
    int origVValue = _vAdjustable.getValue();

    // The range can be negative when the content is smaller than the viewport; the value is then
    // clamped to 0 last, which keeps it at 0.
    int hRange = child.width - viewPort.width;
    int vRange = child.height - viewPort.height;

    // Example: value 250 with child width 500 and viewport 300 gives range 200, so the value
    // becomes 200; a child 200 wide gives range -100 and the value ends at 0.
    int hValue = _constrainValue(origHValue, 0, hRange);
    int vValue = _constrainValue(origVValue, 0, vRange);

    _hAdjustable.setMinimum(0);
    _hAdjustable.setMaximum(child.width);
    _hAdjustable.setVisibleAmount(viewPort.width);
    _hAdjustable.setValue(hValue);

    _vAdjustable.setMinimum(0);
    _vAdjustable.setMaximum(child.height);
    _vAdjustable.setVisibleAmount(viewPort.height);
    _vAdjustable.setValue(vValue);
  }

  private int _constrainValue(int value, int minimum, int maximum)
  {
    // The maximum is applied before the minimum, so the minimum wins when maximum is below it.
    int result = value;

    if (result > maximum)
    {
      result = maximum;
    }
    if (result < minimum)
    {
      result = minimum;
    }

    return result;
  }

  private Container _createClipComponent()
  {
    return new LWScrollPaneClip();
  }


  /**
   * Holds one of the three SCROLLBARS_ constants, fixed at construction.
   */
  private int _displayPolicy;
  private LWScrollbar _hAdjustable;
  private LWScrollbar _vAdjustable;
  private Adjustable _hProxy;
  private Adjustable _vProxy;
  private Container _clip;
  /**
   * The single scrolled child inside _clip, or null when there is none.
   */
  private Component _content;
  private boolean _wheelScrolling;
  private MouseWheelUtils _wheelUtils;
}
