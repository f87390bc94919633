/*
 * Supplies status bar tooltips: it finds the item under the point and offers a tip only for a
 * StatusBarTextItem whose given width is smaller than its painter's preferred width, showing the
 * full text. When the request comes from the status bar itself, the tip bounds are the item's
 * rectangle converted from interior to outer coordinates; otherwise the bounds are null. Any other
 * item, or no item, yields null.
 */
package oracle.ewt.statusBar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import oracle.ewt.popup.ToolTipClient;
import oracle.ewt.popup.ToolTipSite;

class StatusBarToolTip
  implements ToolTipClient
{
  StatusBarToolTip(StatusBar statusbar)
  {
    _statusbar = statusbar;
  }

  public ToolTipSite getToolTipSite(Component source, int x, int y)
  {
    StatusBarItem item = _statusbar.getItemAt(x, y);
    
    if (item == null)
      return null;

    ToolTipSite tips = null;

    if (item instanceof StatusBarTextItem)
    {
      StatusBarTextItem textItem = (StatusBarTextItem)item;

      Dimension size1 = item.getSize();
      // The preferred size is what the full text needs; comparing widths detects truncation.
      Dimension size2 = item.getPainter().getPreferredSize(item);

      // Only show a tip when the text is truncated
      if (size1.width < size2.width)
      {
        String text = textItem.getText();
        Rectangle bounds = null;

        if (source == _statusbar)
        {
          Point pt = item.getLocation();
          pt = _statusbar.convertInteriorToOuter(pt.x, pt.y);

          Dimension dim = item.getSize();
          bounds = new Rectangle(pt.x, pt.y, dim.width, dim.height);
        }

        tips = new ToolTipSite(text, bounds, _sAlignments, null);
      }
    }
    
    return tips;
  }

  /**
   * Passed unchanged to every ToolTipSite this class creates.
   */
  private static final int[] _sAlignments = new int[]
    {
      1,
      16,
      21,
      2,
      17,
      22,
      10,
      5,
    };

  private StatusBar _statusbar;
}
