package oracle.ewt.tabBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import oracle.ewt.popup.ToolTipClient;
import oracle.ewt.popup.ToolTipSite;

/**
 * Defines a Tool Tip client for TabBar.
 */
public class TabBarToolTipClient
  implements ToolTipClient
{
  /**
   * Returns a singleton instance of the tool tip client
   * for a TabBar.
   */
  public static ToolTipClient getToolTipClient()
  {
    return _sToolTipClient;
  }

  /**
   * Returns a descriptor for the tool tip.  This method
   * should return <CODE>null</CODE> if no tool tip should be
   * displayed.
   */
  public ToolTipSite getToolTipSite(
    Component component,
    int mouseX,
    int mouseY)
  {
    // Only TabBar components get tab tips; any other component gets none.
    if (!(component instanceof TabBar))
      return null;

    TabBar tabBar = (TabBar) component;

    TabBarItem item = tabBar.getItemAt(mouseX, mouseY);
    if ((item != null) && shouldDisplay(item))
    {
      // Outer bounds are used so the tip is placed against the tab as it appears in the component,
      // not in scrolled canvas coordinates.
      Rectangle bounds = item.getOuterBounds();
      return new ToolTipSite(getToolTipValue(item),
                             bounds,
                             _ALIGNMENTS,
                             null);
    }

    return null;
  }

  protected Object getToolTipValue(
    TabBarItem item)
  {
    return item.getLabel();
  }

  protected boolean shouldDisplay(
    TabBarItem item)
  {
    Dimension size = item.getSize();
    Dimension prefSize = item.getPreferredSize();
    // A tip is shown only when the tab is smaller than its preferred size in either dimension,
    // meaning the label is likely cut off.
    return ((size.width < prefSize.width) || (size.height < prefSize.height));
  }

  protected TabBarToolTipClient()
  {
  }

  // Tool tip alignments, tried in order
  private static final int[] _ALIGNMENTS = new int[] {
    2,
    1,
    5,
    6,
    12,
    10,
    11,
    12
  };

  private static final ToolTipClient _sToolTipClient =
    new TabBarToolTipClient();
}
