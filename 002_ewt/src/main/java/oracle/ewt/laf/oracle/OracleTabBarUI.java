/*
 * Sets up tab bars for this look and feel and builds the painters that draw their tabs. installUI
 * copies three colors from the component's UIDefaults onto the TabBar and attaches the shared
 * tooltip client. getTabPainter assembles a tab painter from nested border, focus, alignment,
 * image and text painters, and keeps it in a static cache so each orientation and position is
 * built only once. instantiate lets UIDefaults create the ImageStrip for the "TabBar.visible"
 * property on demand.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.UIDefaults;
import oracle.ewt.button.PushButton;
import oracle.ewt.graphics.ImageStrip;
import oracle.ewt.laf.basic.BasicTabBarUI;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.laf.basic.TabTextPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.DirectionalBorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.PainterJoiner;
import oracle.ewt.tabBar.TabBar;
import oracle.ewt.tabBar.TabBarToolTipClient;
import oracle.ewt.util.ImmInsets;

public class OracleTabBarUI extends BasicTabBarUI
{
  public OracleTabBarUI(LWComponent c)
  {
    super(c);
  }

  /**
   * The component must be a TabBar, because the cast fails otherwise.
   */
  public void installUI(LWComponent lwComponent)
  {
    UIDefaults def = getUIDefaults(lwComponent);

    TabBar tabBar = (TabBar)lwComponent;
    tabBar.setItemBackground(def.getColor("TabBar.itemBackground"));
    tabBar.setSelectedBackground(
      def.getColor("TabBar.selectedItemBackground"));
    tabBar.setSelectedForeground(
      def.getColor("TabBar.selectedItemForeground"));
    tabBar.setToolTipValue(TabBarToolTipClient.getToolTipClient());
  }

  /**
   * Only the "TabBar.visible" property produces a value, an ImageStrip built from the
   * "TabBar.visibleStrip" image. Every other property yields null, and the key argument is never
   * read.
   */
  public static Object instantiate(
    UIDefaults defaults, Object property, String key)
  {
    if ("TabBar.visible".equals(property))
    {
      return new ImageStrip(defaults.getImage("TabBar.visibleStrip"), 2);
    }

    return null;
  }

  public PushButton getScrollButton(LWComponent tabBar)
  {
    // Keeps the button the basic UI builds and only swaps its painter for the shared image set
    // painter.
    PushButton button = super.getScrollButton(tabBar);
    button.setPainter(OracleUIUtils.getImageSetPainter());
    return button;
  }

  /**
   * getOrientation values 0, 1 and 2 map to top, bottom and left, and any other value falls
   * through to right.
   */
  public Painter getTabPainter(LWComponent comp, boolean isFirst, boolean isLast)
  {
    TabBar tabBar = (TabBar)comp;
    int orientation;

    // Get the proper orientation
    if (tabBar.getOrientation() == 1)
      orientation = OracleTabPainter.ORIENTATION_BOTTOM;
    else if (tabBar.getOrientation() == 0)
      orientation = OracleTabPainter.ORIENTATION_TOP;
    else if (tabBar.getOrientation() == 2)
      orientation = OracleTabPainter.ORIENTATION_LEFT;
    else
      orientation = OracleTabPainter.ORIENTATION_RIGHT;

    // Get the proper position
    int position;
    // isFirst is tested before isLast, so a tab that is both first and last gets the leftmost
    // position.
    if (isFirst)
      position = OracleTabPainter.POSITION_LEFTMOST;
    else if (isLast)
      position = OracleTabPainter.POSITION_RIGHTMOST;
    else
      position = OracleTabPainter.POSITION_CENTER;

    // Each orientation owns three consecutive slots of the 12-slot cache, one per position. A
    // painter built here is reused by every tab bar that asks for the same combination.
    int index = orientation*3 + position;
    Painter painter = _sPainterCache[index];

    // If we're painting the same kind of item, then use the same painter
    if (painter == null)
    {
      // Create the default tab painter: image and text joined side by
      // side, aligned, wrapped in focus and fixed border painters
      painter =
        new OracleTabPainter(
          new FixedBorderPainter(
            new OracleFocusPainter(
              new FixedBorderPainter(
                new AlignmentPainter(
                  new PainterJoiner(
                    new DirectionalBorderPainter(
                      OracleUIUtils.getImageSetPainter(), 
                      0, 2, 0, 0, false),
                    new DirectionalBorderPainter(
                      new DisablingPainter(
                        new TabTextPainter()),
                      0, 2, 0, 0, false), 
                    13)),
                -1, 0, -1, 0)),
            0, 2,
            0, 2),
          orientation, position);

      _sPainterCache[index] = painter;
    }

    return painter;
  }

  /**
   * Every tab bar gets the same fixed overlap of 3.
   */
  public int getTabOverlap(LWComponent comp)
  {
    return _TAB_OVERLAP;
  }

  /**
   * The selected tab is given no outsets.
   */
  public ImmInsets getSelectedItemOutsets(LWComponent comp)
  {
    return ImmInsets.getEmptyInsets();
  }

  private static Painter[] _sPainterCache = new Painter[12];

  private static final int _TAB_OVERLAP = 3;
}
