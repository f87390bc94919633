/*
 * Supplies the status bar's painters, borders and item spacing, mostly through shared helpers in
 * OracleUIUtils and OracleStatusSplitPainter. The left and right splitters reuse the center
 * splitter's resizable painter, while the static splitter gets its own. Both border painters are
 * looked up in the UI defaults on first request and cached statically, so later status bars get
 * the first lookup's result.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.TextPainter;
import oracle.ewt.plaf.StatusBarUI;

public class OracleStatusBarUI extends OracleComponentUI
                               implements StatusBarUI
{
  public OracleStatusBarUI(LWComponent component)
  {
    super(component);
  }

  public Painter getTextPainter(LWComponent lwStatusBar)
  {
    return OracleUIUtils.getSingleLineTextPainter();
  }

  public Painter getMinimumSizeTextPainter(LWComponent lwStatusBar)
  {
    return _sMinimumPainter;
  }

  public Painter getImageSetPainter(LWComponent lwStatusBar)
  {
    return _sImageSetPainter;
  }

  public Painter getCenterSplitterPainter(LWComponent lwStatusBar)
  {
    return OracleStatusSplitPainter.getResizablePainter();
  }

  public Painter getLeftSplitterPainter(LWComponent lwStatusBar)
  {
    // Routing through getCenterSplitterPainter means a subclass that overrides it changes the left
    // and right splitters as well.
    return getCenterSplitterPainter(lwStatusBar);
  }

  public Painter getRightSplitterPainter(LWComponent lwStatusBar)
  {
    return getCenterSplitterPainter(lwStatusBar);
  }

  public Painter getStaticSplitterPainter(LWComponent lwStatusBar)
  {
    return OracleStatusSplitPainter.getStaticPainter();
  }

  public BorderPainter getDefaultBorderPainter(LWComponent lwStatusBar)
  {
    if (_sBorder == null)
      _sBorder = getUIDefaults(lwStatusBar).getBorderPainter(STATUSBAR_BORDER);
      
    return _sBorder;
  }

  public BorderPainter getItemBorderPainter(LWComponent lwStatusBar)
  {
    if (_sItemBorder == null)
        _sItemBorder = getUIDefaults(lwStatusBar).getBorderPainter(STATUSBAR_ITEM_BORDER);

    return _sItemBorder;
  }
  
  public int getItemSpacing(LWComponent lwStatusBar)
  {
    return 6;
  }
  
  private static BorderPainter _sItemBorder;
  private static BorderPainter _sBorder;
  /**
   * Built once when the class loads, as a text painter given the string "MinimumText" inside a
   * DisablingPainter.
   */
  private static Painter _sMinimumPainter = 
                  new DisablingPainter(new TextPainter("MinimumText"));
  private static Painter _sImageSetPainter = 
                  new AlignmentPainter(
                      OracleUIUtils.getImageSetPainter());
}
