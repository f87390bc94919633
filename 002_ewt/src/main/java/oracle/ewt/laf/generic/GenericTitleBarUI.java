package oracle.ewt.laf.generic;

import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.ImageStrip;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.ImageSetPainter;
import oracle.ewt.painter.NullPainter;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.TitleBarUI;

/**
 * The GenericTitleBarUI is the generic UI delegate for the "title bar"
 * for windows, and implements the TitleBarUI interface.
 * The following resources are looked up by the Generic Look and Feel
 * for the title bar's UI:
 * <dl>
 *   <dt>Window.closeStrip</dt>
 *   <dd>Image strip for the close button</dd>
 * </dl>
 */

public class GenericTitleBarUI
  extends BasicComponentUI
  implements TitleBarUI
{
  public
  GenericTitleBarUI(
    LWComponent c
  )
  {
    super(c);

    // All four window icons are loaded together once, through the first title bar's defaults, and
    // reused by every later title bar; only the close icon is checked.
    if (_sCloseIcon == null)
    {
      UIDefaults d = getUIDefaults(c);
      _sCloseIcon = _loadStrip(d, "Window.closeStrip");
      _sMaximizeIcon = _loadStrip(d, "Window.maximizeStrip");
      _sMinimizeIcon = _loadStrip(d, "Window.minimizeStrip");
      _sRestoreIcon = _loadStrip(d, "Window.restoreStrip");
    }
  }

  public BorderPainter
  getButtonBorderPainter(
    LWComponent c
    )
  {
    // Built on first request and then shared by every title bar.
    if (_sButtonBorder == null) {
      _sButtonBorder = new GenericTitleButtonBorder();
    } 
    return _sButtonBorder;
  }

  public int
  getCloseButtonSpacing(
    LWComponent c
    )
  {
    return 2;
  }
  
  public Painter
  getCloseIcon(
    LWComponent c
  )
  {
    return _sCloseIcon;
  }

  public Painter
  getMaximizeIcon(
    LWComponent c
  )
  {
    return _sMaximizeIcon;
  }

  public Painter
  getMinimizeIcon(
    LWComponent c
  )
  {
    return _sMinimizeIcon;
  }

  public Painter
  getRestoreIcon(
    LWComponent c
  )
  {
    return _sRestoreIcon;
  }

  /**
   * The caption area gets no background fill.
   */
  public Painter
  getCaptionFill(
    LWComponent c)
  {
    return NullPainter.getPainter();
  }

  private static Painter
  _loadStrip(
    UIDefaults d,
    String key
  )
  {
    // Each window image is wrapped as a strip of exactly 1 image.
    return new ImageSetPainter(new ImageStrip(d.getImage(key), 1));
  }
  private static Painter      _sCloseIcon;
  private static Painter      _sMaximizeIcon;
  private static Painter      _sMinimizeIcon;
  private static Painter      _sRestoreIcon;
  private static BorderPainter _sButtonBorder;
}
