/*
 * Gives a table header the generic look. installUI turns off selected drawing.
 * getDefaultAppearance builds a root appearance from UIDefaults colours, with justify 0 and
 * one-unit insets. The painter getters hand out shared statics. The first, last and ordinary item
 * borders and the extra canvas painter all come from _getBorder, which picks the horizontal or
 * vertical item painter by the header's direction. The default text painter is created lazily. It
 * is the same object whether reached through getDefaultPainter or through instantiate's
 * "DefaultHeaderPainter" key.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.Appearance;
import oracle.ewt.header.Header;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.laf.basic.GridFocusPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.TruncatingTextPainter;
import oracle.ewt.plaf.TableHeaderUI;
import oracle.ewt.util.ImmInsets;

public
class GenericTableHeaderUI
  extends BasicComponentUI
  implements TableHeaderUI
{
  public
  GenericTableHeaderUI(
    LWComponent component)
  {
    super(component);
  }

  public void
  installUI(
    LWComponent c)
  {
    ((Header)c).setDrawSelected(false);
  }

  public BorderPainter
  getFocusItemPainter(
    LWComponent c)
  {
    return GridFocusPainter.getBorderPainter();
  }

  public BorderPainter
  getFirstItemBorderPainter(
    LWComponent c
  )
  {
    return _getBorder(c);
  }

  public BorderPainter
  getLastItemBorderPainter(
    LWComponent c
  )
  {
    return _getBorder(c);
  }

  public BorderPainter
  getHeaderItemBorderPainter(
    LWComponent c
  )
  {
    return _getBorder(c);
  }

  public Painter
  getDefaultPainter(
    LWComponent c)
  {
    return _getDefaultPainter();
  }

  public Painter
  getExtraCanvasPainter(
    LWComponent c)
  {
    return _getBorder(c);
  }

  /**
   * NOTE: should return an appearance which is used as the root appearance
   * -- no existing appearance is used to resolve the appearance.
   */
  public Appearance
  getDefaultAppearance(
    LWComponent c)
  {
    Header    hC  = (Header)c;
    // A new Appearance on each call, so a caller can change it without affecting other headers.
    Appearance a   = new Appearance();
    UIDefaults d   = getUIDefaults(c);

    a.setForeground(d.getColor(LookAndFeel.CONTROL_TEXT));
    a.setBackground(d.getColor(LookAndFeel.CONTROL));
    a.setSelectForeground(d.getColor(LookAndFeel.TEXT_HIGHLIGHT_TEXT));
    a.setSelectBackground(d.getColor(LookAndFeel.TEXT_HIGHLIGHT));

    a.setVerticalJustify(0);
    a.setHorizontalJustify(0);
    a.setInsets(_ITEM_INSETS);

    return a;
  }

  public static
  Object
  instantiate(
    UIDefaults d,
    Object key,
    String factoryName
  )
  {
    Object o = null;

    // Any other key yields null.
    if ("DefaultHeaderPainter".equals(key))
    {
      o = _getDefaultPainter();
    }

    return o;
  }

  //
  // Privates
  //

  private static Painter
  _getDefaultPainter()
  {
    if (_sDefaultPainter == null)
    {
      // Created once and shared by every header; the first call through either entry point builds
      // it.
      TruncatingTextPainter textPainter =
        new TruncatingTextPainter(PaintContext.LABEL_KEY, false);

      _sDefaultPainter = new DisablingPainter(textPainter);
    }

    return _sDefaultPainter;
  }

  private static BorderPainter
  _getBorder(
    LWComponent c
  )
  {
    // The cast requires a Header; both border painters already exist from class loading, so
    // nothing is allocated here.
    if (((Header)c).isHorizontal())
    {
      return _HORZONTAL_BORDER_PAINTER;
    }
    else
    {
      return _VERTICAL_BORDER_PAINTER;
    }
  }

  //
  // Privates
  //

  private static BorderPainter _HORZONTAL_BORDER_PAINTER =
    new GenericHeaderItemPainter();

  private static BorderPainter _VERTICAL_BORDER_PAINTER =
    new GenericHeaderItemPainter(false);

  private static Painter _sDefaultPainter;

  private static final ImmInsets _ITEM_INSETS =
    new ImmInsets(1, 1, 1, 1);
}
