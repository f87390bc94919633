/*
 * Supplies the MDI root pane's borders. Only the horizontal toolbar gets a real border: a lazily
 * created, shared SeparatorBorder around a 2, 0, 2, 0 fixed border. The status bar gets the null
 * painter. The vertical toolbar and desktop borders and the logo painter are returned as null.
 */
package oracle.ewt.laf.generic;

import java.awt.Graphics;

import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AbstractBorderPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.NullPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.MDIRootPaneUI;
import oracle.ewt.util.ImmInsets;

public class GenericMDIRootPaneUI extends BasicComponentUI
                                  implements MDIRootPaneUI
{
  /**
   * Creates a new GenericMDIRootPaneUI object.
   */
  public GenericMDIRootPaneUI(
    LWComponent comp)
  {
    super(comp);
  }

  public BorderPainter getStatusBarBorder(
    LWComponent comp)
  {
    // A no-op border painter rather than null, unlike the getters below.
    return NullPainter.getPainter();
  }

  public BorderPainter getHorizontalToolBarBorder(
    LWComponent comp)
  {
    if (_sHorzToolBarBorder == null)
    {
      // The inner fixed border supplies the 2, 0, 2, 0 insets, and the separator adds its own
      // _INSETS on top of them.
      _sHorzToolBarBorder =
        new SeparatorBorder(new FixedBorderPainter(2, 0, 2, 0));
    }
      
    return _sHorzToolBarBorder;
  }

  public BorderPainter getVerticalToolBarBorder(
    LWComponent comp)
  {
    // Null, unlike the status bar, which gets a painter that draws nothing.
    return null;
  }

  public BorderPainter getDesktopBorder(
    LWComponent comp)
  {
    return null;
  }

  public Painter getDefaultLogoPainter(
    LWComponent comp)
  {
    return null;
  }

  /**
   * A simple separator
   */
  private static class SeparatorBorder extends AbstractBorderPainter
  {
    /**
     * Creates a new SeparatorBorder object.
     */
    private SeparatorBorder(Painter painter)
    {
      super(painter);
    }


    protected ImmInsets getOwnInsets(PaintContext pContext)
    {
      return _INSETS;
    }

    
    protected boolean isBorderTransparent(
      PaintContext pContext)
    {
      // Reported as opaque, so the border strip is treated as fully covered by the separator.
      return false;
    }

    protected void paintBorder(PaintContext pContext, Graphics g, int x, int y,
                               int width, int height)
    {
      // Paints exactly 2 pixels high at the border's y, filling the 2-pixel inset declared in
      // _INSETS.
      pContext.getPaintUIDefaults().getPainter("HorizOutsetSeparator").paint(
        pContext, g,  x, y, width, 2);
    }


    /**
     * Reserves 2 pixels on one side for the separator and none on the others.
     */
    private final static ImmInsets _INSETS = new ImmInsets(2, 0, 0, 0);
  }

  // Local state
  private static BorderPainter _sHorzToolBarBorder;
}
