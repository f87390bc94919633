/*
 * Gives a tab bar the generic look. installUI sets item and selected colours from UIDefaults and
 * attaches the shared tooltip client. The other methods return tab painters, scroll buttons,
 * overlap and the selected tab's outsets. getTabPainter maps the bar's orientation and the tab's
 * place in the row to one of twelve slots in a static cache. It builds a slot's painter only the
 * first time that slot is asked for. instantiate lets UIDefaults create the visible-tab image
 * strip on demand.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.button.PushButton;
import oracle.ewt.graphics.ImageStrip;
import oracle.ewt.laf.basic.BasicTabBarUI;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.laf.basic.TabTextPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.DirectionalBorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.tabBar.TabBar;
import oracle.ewt.tabBar.TabBarToolTipClient;
import oracle.ewt.util.ImmInsets;

/**
 * The Generic look and feel's TabBar UI delegate
 */
public
class GenericTabBarUI
  extends BasicTabBarUI
{
  public
  GenericTabBarUI(
    LWComponent c)
  {
    super(c);
  }

  public void
  installUI(
    LWComponent c
  )
  {
    UIDefaults d = getUIDefaults(c);
    TabBar tabBarC = (TabBar)c;

    tabBarC.setItemBackground(d.getColor(LookAndFeel.CONTROL));
    tabBarC.setSelectedBackground(d.getColor(LookAndFeel.CONTROL));
    tabBarC.setSelectedForeground(d.getColor(LookAndFeel.TEXT_TEXT));

    tabBarC.setToolTipValue(TabBarToolTipClient.getToolTipClient());
  }

  public static
  Object
  instantiate(
    UIDefaults d,
    Object     key,
    String     factoryName
  )
  {
    Object o = null;

    // Only this key is handled; any other key yields null.
    if ("TabBar.visible".equals(key))
    {
      o = new ImageStrip(d.getImage("TabBar.visibleStrip"), 2);
    }

    return o;
  }

  public PushButton
  getScrollButton(
    LWComponent c)
  {
    // Returns a new scroll button on every call, and each one uses the shared __BORDER_PAINTER as
    // its border.
    return new GenericButton((TabBar)c);
  }

  public Painter
  getTabPainter(
    LWComponent c,
    boolean     isLeftmost,
    boolean     isRightmost)
  {
    int orientation;

    TabBar tabBarC = (TabBar)c;

    // Orientation codes 1, 0 and 2 map to bottom, top and left; every other value falls to right.
    if (tabBarC.getOrientation() == 1)
    {
      orientation = GenericTabPainter.ORIENTATION_BOTTOM;
    }
    else if (tabBarC.getOrientation() == 0)
    {
      orientation = GenericTabPainter.ORIENTATION_TOP;
    }
    else if (tabBarC.getOrientation() == 2)
    {
      orientation = GenericTabPainter.ORIENTATION_LEFT;
    }
    else
    {
      orientation = GenericTabPainter.ORIENTATION_RIGHT;
    }

    int position;

    // A lone tab that is both leftmost and rightmost counts as leftmost.
    if (isLeftmost)
    {
      position = GenericTabPainter.POSITION_LEFTMOST;
    }
    else if (isRightmost)
    {
      position = GenericTabPainter.POSITION_RIGHTMOST;
    }
    else
    {
      position = GenericTabPainter.POSITION_CENTER;
    }

    // There are three positions per orientation. If orientation is 2 and position is 1, the index
    // is 2*3+1 = 7. It stays inside the 12-entry cache only while orientations lie in 0..3 and
    // positions in 0..2.
    int     index   = (orientation * 3) + position;
    Painter painter = _sPainterCache[index];

    if (painter == null)
    {
      UIDefaults d = getUIDefaults(c);

      // The image-set and text painters are each shifted by the same directional border and
      // joined. The result is aligned, wrapped for focus and given a fixed border, then shaped by
      // GenericTabPainter for this orientation and position.
      painter =
        new GenericTabPainter(
          new FixedBorderPainter(
            new GenericFocusPainter(new AlignmentPainter(new PainterJoiner(
              new DirectionalBorderPainter(
                d.getPainter(LookAndFeel.IMAGE_SET_PAINTER), 0, 2, 0, 0, false),
              new DirectionalBorderPainter(
                new DisablingPainter(new TabTextPainter()), 0, 2, 0, 0, false),
              13))), 0, 1, 0, 2),
          orientation, position);

      _sPainterCache[index] = painter;
    }

    return painter;
  }

  public int
  getTabOverlap(
    LWComponent c
  )
  {
    return 0;
  }

  public ImmInsets getSelectedItemOutsets(
    LWComponent c
  )
  {
    // Uses the same orientation codes as getTabPainter; any value other than 0, 1 or 2 selects the
    // right-hand outsets.
    if (((TabBar)c).getOrientation() == 0)
    {
      return _TOP_SELECTED_INSETS;
    }
    else if (((TabBar)c).getOrientation() == 1)
    {
      return _BOTTOM_SELECTED_INSETS;
    }
    else if (((TabBar)c).getOrientation() == 2)
    {
      return _LEFT_SELECTED_INSETS;
    }
    else
    {
      return _RIGHT_SELECTED_INSETS;
    }
  }

  private static class
  GenericButton
    extends BasicTabBarUI.Scroller
  {
    public
    GenericButton(
      TabBar c)
    {
      super(c);
    }

    public BorderPainter
    getBorderPainter()
    {
      return __BORDER_PAINTER;
    }
  }

  // --

  static final BorderPainter __BORDER_PAINTER = new GenericButtonPainter();

  // --

  // one cached painter per orientation and position
  private static Painter[] _sPainterCache =
    new Painter[12];

  private static final ImmInsets _TOP_SELECTED_INSETS =
    new ImmInsets(2, 2, 0, 2);

  private static final ImmInsets _BOTTOM_SELECTED_INSETS =
    new ImmInsets(0, 2, 2, 2);

  private static final ImmInsets _LEFT_SELECTED_INSETS =
    new ImmInsets(2, 2, 2, 0);

  private static final ImmInsets _RIGHT_SELECTED_INSETS =
    new ImmInsets(2, 0, 2, 2);
}
