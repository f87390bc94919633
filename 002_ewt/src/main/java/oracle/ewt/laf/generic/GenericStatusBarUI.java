/*
 * Supplies a status bar's painters and spacing for the generic look. Most painters are shared
 * statics. The splitter painters and the minimum-size text painter are built when the class loads.
 * The item border painter and the image-set painter are fetched from UIDefaults on first need and
 * then reused by every instance. The text painter is looked up in UIDefaults on each call, so it
 * follows the current defaults.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.AlignmentPainter;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.FixedBorderPainter;
import oracle.ewt.painter.FixedSizePainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.TextPainter;
import oracle.ewt.plaf.StatusBarUI;

/**
 * The GenericStatusBarUI is the generic UI delegate for the "status bar"
 * for windows and applets, and implements the StatusBarUI interface.
 * The following resources are looked up by the Generic Look and Feel
 * for the status bar's UI:
 * <dl>
 *   <dt>DefaultTextPainter</dt>
 *   <dd>use generic default</dd>
 * </dl>
 *
 */
public class GenericStatusBarUI
     extends BasicComponentUI
  implements StatusBarUI
{
  private static final Painter _MINIMUM_PAINTER =
    new DisablingPainter(new TextPainter("MinimumText"));

  public
  GenericStatusBarUI(
    LWComponent c
  )
  {
    super(c);
    // The border comes from the defaults of whichever status bar is built first; later instances
    // reuse it even if their defaults differ.
    if (_sItemBorderPainter == null)
    {
      UIDefaults d = getUIDefaults(c);
      _sItemBorderPainter =
        d.getBorderPainter(STATUSBAR_ITEM_BORDER);
    }
  }

  public Painter
  getTextPainter(
    LWComponent c
  )
  {
    UIDefaults d = getUIDefaults(c);
    return d.getPainter(GenericLookAndFeel.DEFAULT_TEXT_PAINTER);
  }

  public Painter
  getMinimumSizeTextPainter(
    LWComponent c
  )
  {
    return _MINIMUM_PAINTER;
  }

  public Painter
  getImageSetPainter(
    LWComponent c
  )
  {
    UIDefaults d;
    if (_sImageSetPainter == null)
    {
      d = getUIDefaults(c);
      // Built from the first caller's defaults, wrapped in AlignmentPainter, and shared
      // afterwards.
      _sImageSetPainter =
        new AlignmentPainter(d.getPainter(LookAndFeel.IMAGE_SET_PAINTER));
    }
    return _sImageSetPainter;
  }

  public Painter
  getLeftSplitterPainter(
    LWComponent c
  )
  {
    return _LEFT_SPLITTER_PAINTER;
  }

  public Painter
  getCenterSplitterPainter(
    LWComponent c
  )
  {
    return _CENTER_SPLITTER_PAINTER;
  }

  public Painter
  getRightSplitterPainter(
    LWComponent c
  )
  {
    return _RIGHT_SPLITTER_PAINTER;
  }

  public Painter
  getStaticSplitterPainter(
    LWComponent c
  )
  {
    return null;
  }
  public BorderPainter
  getItemBorderPainter(
    LWComponent c
  )
  {
    return _sItemBorderPainter;
  }


  public int
  getItemSpacing(
    LWComponent c
  )
  {
    return 1;
  }

  private static Painter _sImageSetPainter;

  /**
   * This one-wide inset column is padded by the second and fourth values below: 1 and 3 for left,
   * 2 and 2 for center, 3 and 1 for right. Each adds 4 in total, so all three splitters get the
   * same padding.
   */
  private static final Painter _CORE_SPLITTER_PAINTER =
    new GenericInsetBorderPainter(new FixedSizePainter(null, 1, -1), true, true);

  private static final Painter _LEFT_SPLITTER_PAINTER =
    new FixedBorderPainter(_CORE_SPLITTER_PAINTER, 0, 1, 0, 3);

  private static final Painter _CENTER_SPLITTER_PAINTER =
    new FixedBorderPainter(_CORE_SPLITTER_PAINTER, 0, 2, 0, 2);

  private static final Painter _RIGHT_SPLITTER_PAINTER =
    new FixedBorderPainter(_CORE_SPLITTER_PAINTER, 0, 3, 0, 1);

  private static BorderPainter _sItemBorderPainter;
}
