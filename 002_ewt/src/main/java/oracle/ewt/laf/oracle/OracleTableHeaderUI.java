/*
 * Supplies the painters, margins and appearance for table headers in this look and feel. installUI
 * turns off selection highlighting and sets scroll insets from the header's orientation and edge
 * flags. The item border painters and extra canvas painters come from small static caches, indexed
 * by bit-like offsets built from those same flags, so each combination is created once and shared
 * by all headers. The edge flags must be set before these methods are called, because they are
 * read on every request. The default label painter is a single lazily built instance, also
 * reachable through instantiate.
 */
package oracle.ewt.laf.oracle;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.Appearance;
import oracle.ewt.header.Header;
import oracle.ewt.laf.basic.DisablingPainter;
import oracle.ewt.laf.basic.GridFocusPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.TruncatingTextPainter;
import oracle.ewt.plaf.TableHeaderUI;
import oracle.ewt.util.ImmInsets;

/**
 * OracleTableHeaderUI is Oracle's implementation of TableHeaderUI.
 */
public class OracleTableHeaderUI extends OracleComponentUI
  implements TableHeaderUI
{
  public OracleTableHeaderUI(LWComponent c)
  {
    super(c);
  }

  /**
   * Only the edges that touch the header's ends get a margin of 2. A horizontal header with both
   * edges set gets left 2 and right 2, with top and bottom 0. A vertical header with only its
   * leading edge set gets top 2 and nothing else.
   */
  public void  installUI(LWComponent header)
  {
    // Table headers should not highlight the current column
    ((Header)header).setDrawSelected(false);

    // Configure header margin spaces
    boolean isLeading    = ((Header)header).isFirstEdge();
    boolean isTrailing   = ((Header)header).isLastEdge();
    boolean isHorizontal = ((Header)header).isHorizontal();

    int top    = (!isHorizontal & isLeading  ? 2 : 0);
    int left   = ( isHorizontal & isLeading  ? 2 : 0);
    int bottom = (!isHorizontal & isTrailing ? 2 : 0);
    int right  = ( isHorizontal & isTrailing ? 2 : 0);

    ((Header)header).setHScrollInsets(left, right);
    ((Header)header).setVScrollInsets(top, bottom);
  }

  public BorderPainter getFocusItemPainter(LWComponent header)
  {
    return GridFocusPainter.getBorderPainter();
  }

  /**
   * isLast is passed as false, so the first item never takes the last-edge form, even when it is
   * the only item.
   */
  public BorderPainter getFirstItemBorderPainter(LWComponent header)
  {
    // Item painter for the first item, honoring the header's first edge
    return _getBorderPainter(
      ((Header)header).isHorizontal(),
      ((Header)header).isFirstEdge(),
      false);
  }

  public BorderPainter getLastItemBorderPainter(LWComponent header)
  {
    // Item painter for the last item, honoring the header's last edge
    return _getBorderPainter(
      ((Header)header).isHorizontal(),
      false,
      ((Header)header).isLastEdge());
  }

  public BorderPainter getHeaderItemBorderPainter(LWComponent header)
  {
    // Item painter for items that are neither first nor last
    return _getBorderPainter(
      ((Header)header).isHorizontal(),
      false,
      false);
  }

  public Painter getDefaultPainter(LWComponent header)
  {
    // This is the default label painter
    return _getDefaultPainter();
  }

  /**
   * The result depends on orientation and the last edge only. The first edge has no effect here.
   */
  public Painter getExtraCanvasPainter(LWComponent header)
  {
    return _getExtraCanvasPainter(((Header)header).isHorizontal(),
      ((Header)header).isLastEdge());
  }

  /**
   * Builds a new Appearance on each call, with header colors from the UIDefaults and the shared
   * 2-pixel insets on every side.
   */
  public Appearance getDefaultAppearance(LWComponent header)
  {
    Header tableHeader = (Header)header;
    Appearance headerClient = new Appearance();

    UIDefaults def = getUIDefaults(header);
    headerClient.setForeground(def.getColor(OracleColorScheme.HEADER_TEXT));
    headerClient.setBackground(def.getColor(OracleColorScheme.HEADER));
    headerClient.setSelectForeground(def.getColor(LookAndFeel.TEXT_HIGHLIGHT_TEXT));
    headerClient.setSelectBackground(def.getColor(LookAndFeel.TEXT_HIGHLIGHT));

    headerClient.setVerticalJustify(0);
    headerClient.setHorizontalJustify(0);
    headerClient.setInsets(_ITEM_INSETS);  

    return headerClient;
  }

  /**
   * Only the "DefaultHeaderPainter" key yields a value, the same shared instance getDefaultPainter
   * returns. The name argument is ignored.
   */
  public static Object instantiate(UIDefaults defaults, Object key, String name)
  {
    if ("DefaultHeaderPainter".equals(key))
      return _getDefaultPainter();
    return null;
  }

  /**
   * The offset adds 4 when vertical, 2 when not first and 1 when not last, which covers all eight
   * slots. A horizontal first item that is not last gives 0 + 0 + 1 = 1, and a vertical middle
   * item gives 4 + 2 + 1 = 7.
   */
  private static BorderPainter _getBorderPainter(
    boolean isHorizontal,
    boolean isFirst,
    boolean isLast)
  {
    int offset = 0;

    if (!isHorizontal)
      offset += 4;

    if (!isFirst)
      offset += 2;

    if (!isLast)
      offset += 1;

    if (_sBorderPainters[offset] == null)
    {
      _sBorderPainters[offset] =
        new OracleHeaderItemPainter(isHorizontal, isFirst, isLast);
    }

    return _sBorderPainters[offset];
  }

  /**
   * The offset adds 2 when vertical and 1 when not last, which indexes the four cached painters. A
   * horizontal header at its last edge uses slot 0.
   */
  private static BorderPainter _getExtraCanvasPainter(
    boolean isHorizontal, boolean isLast)
  {
    int offset = 0;

    if (!isHorizontal)
      offset += 2;

    if (!isLast)
      offset += 1;

    if (_sExtraCanvasPainters[offset] == null)
    {
      _sExtraCanvasPainters[offset] =
        new HeaderExtraCanvasPainter(isHorizontal, isLast);
    }

    return _sExtraCanvasPainters[offset];
  }

  /**
   * DisablingPainter wraps the truncating label painter so the whole label is drawn in its
   * disabled form.
   */
  private static Painter _getDefaultPainter()
  {
    if (_sDefaultPainter == null)
    {
      // We'll disable the entire painter
      _sDefaultPainter =
        new DisablingPainter(
          new TruncatingTextPainter(PaintContext.LABEL_KEY, false));
    }

    return _sDefaultPainter;
  }

  private static BorderPainter[] _sBorderPainters = new BorderPainter[8];
  private static Painter _sDefaultPainter;
  private static BorderPainter[] _sExtraCanvasPainters = new BorderPainter[4];

  private static final ImmInsets _ITEM_INSETS = new ImmInsets(2, 2, 2, 2);
}
