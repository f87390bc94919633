package oracle.ewt.laf.oracle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.Appearance;
import oracle.ewt.grid.Grid;
import oracle.ewt.laf.basic.BasicGridSeparator;
import oracle.ewt.laf.basic.GridDisablingPainter;
import oracle.ewt.laf.basic.GridFocusPainter;
import oracle.ewt.laf.basic.GridImageSetPainter;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.BorderPainter;
import oracle.ewt.painter.PaintContext;
import oracle.ewt.painter.Painter;
import oracle.ewt.painter.TruncatingTextPainter;
import oracle.ewt.plaf.GridUI;
import oracle.ewt.util.ImmInsets;

/**
 * The Oracle look and feel delegate for a Grid.
 */
public class OracleGridUI extends OracleComponentUI
                                   implements GridUI
{
// ---------------------------------------------------------------------
// ----------------------------- METHODS -------------------------------
// ---------------------------------------------------------------------

  /**
   * Constructs an OracleGridUI for the specified Grid.
   * @param component the Grid that needs a UI delegate
   */

  public OracleGridUI (LWComponent component)
  {
    super(component);
  }

  /**
   * Overrides to hide the overlay border, set the scroll insets from
   * the grid's corners and install the separator painters.
   */ 
  public void installUI(LWComponent component)
  {
    Grid grid = (Grid) component;
    grid.setOverlayBorderVisible(false);

    // Every scroll inset is 2 on a side touching a flagged corner and 1 otherwise; for example,
    // upper left alone gives left 2, top 2, right 1, bottom 1.
    int left   = (grid.isUpperLeft()  | grid.isLowerLeft())  ? 2 : 1;
    int top    = (grid.isUpperLeft()  | grid.isUpperRight()) ? 2 : 1;
    int bottom = (grid.isLowerLeft()  | grid.isLowerRight()) ? 2 : 1;
    int right  = (grid.isUpperRight() | grid.isLowerRight()) ? 2 : 1;

    grid.setHScrollInsets(left, right);
    grid.setVScrollInsets(top, bottom);

    grid.setVerticalSeparatorPainter(BasicGridSeparator.getVerticalSeparator());
    grid.setHorizontalSeparatorPainter(BasicGridSeparator.getHorizontalSeparator());
  }

  /**
   * Gets the cached default cell painter.
   */
  public Painter getDefaultPainter(LWComponent component)
  {
    return _getDefaultPainter();
  }

  /**
   * Gets a painter for painting a focus cell.
   */
  public BorderPainter getFocusCellPainter(LWComponent component)
  {
    return GridFocusPainter.getBorderPainter();
  }

  /**
   * Gets the default border painter, a wide inset border.
   */
  public BorderPainter getDefaultBorderPainter(LWComponent component)
  {
    return OracleUIUtils.getWideInsetBorderPainter();
  }

  /**
   * Manage scoped separators
   */
  public BorderPainter getOverlayBorderPainter(LWComponent component)
  {
    Grid grid = (Grid) component;
    return _getBorderPainter(grid.isUpperLeft(), grid.isUpperRight(),
                             grid.isLowerLeft(), grid.isLowerRight());
  }

  /**
   * Get the default row height for the component.
   */
  public int getDefaultRowHeight(LWComponent component)
  {
    Font font = component.getFont();
    int  height = 0;
    if (font != null)
    {
      FontMetrics metrics = component.getFontMetrics(font);
      // Three pixels are added above and below the font height; with no font the height is 0.
      height = metrics.getHeight() + 3 + 3;
    }
    return height;
  }

  /**
   * Get the default column width for the component.
   */
  public int getDefaultColumnWidth(LWComponent component)
  {
    Font font = component.getFont();
    int  width = 0;
    if (font != null)
    {
      FontMetrics metrics = component.getFontMetrics(font);
      // The width of eight digit characters in the grid font; with no font the width is 0.
      width = metrics.stringWidth("12345678");
    }
    return width;
  }

  /**
   * Gets default appearance. Uses text and grid colors.
   */
  public Appearance getDefaultAppearance(LWComponent component)
  {
    UIDefaults defaults = getUIDefaults(component);
    Appearance appearance = new Appearance();
    appearance.setForeground(defaults.getColor(LookAndFeel.TEXT_TEXT));
    appearance.setBackground(defaults.getColor(OracleColorScheme.GRID));
    appearance.setSelectForeground(defaults.getColor(LookAndFeel.TEXT_HIGHLIGHT_TEXT));
    appearance.setSelectBackground(defaults.getColor(LookAndFeel.TEXT_HIGHLIGHT));
    appearance.setInsets(_sDefaultInsets);
    return appearance;
  }

  /**
   * Translates the select color into the final color to paint.
   */
  public Color getSelectionBackgroundColor(LWComponent component, Color selectColor)
  {
    // If the grid isn't active or enabled, don't draw the selection in the
    // same highlight color.
    if (!component.isActive() || !component.isEnabled())
    {
      UIDefaults defaults = getUIDefaults(component);
      selectColor = defaults.getColor(LookAndFeel.TEXT_INACTIVE_HIGHLIGHT);
    }
    return selectColor;
  }

  /**
   * Translates the color into the final color to paint when disabled.
   */
  public Color getDisabledBackgroundColor(LWComponent component)
  {
    Color color;
    if (!component.isEnabled())
    {
      UIDefaults defaults = getUIDefaults(component);
      color = defaults.getColor(LookAndFeel.CONTROL);
    }
    else
    {
      color = component.getBackground();
    }
    return color;
  }

  /**
   * Overrides to handle Grid image set painters.
   */
  public static Object instantiate(UIDefaults defaults, Object key, String name)
  {
    Object item = null;

    // Unknown keys return null, leaving them to be resolved elsewhere.
    if ("DefaultCellPainter".equals(key))
    {
      item = _getDefaultPainter();
    }
    else if ("Grid.checkPainter".equals(key))
    {
      item = new GridImageSetPainter("checkboxSet");
    }
    else if ("Grid.radioPainter".equals(key))
    {
      item = new GridImageSetPainter("radioButtonSet");
    }

    return item;
  }

  /**
   * Cache a static painter to use.
   */
  private static Painter _getDefaultPainter()
  {
    if (_sDefaultPainter == null)
    {
      _sDefaultPainter =
        new GridDisablingPainter(new TruncatingTextPainter(PaintContext.LABEL_KEY, false));
    }
    return _sDefaultPainter;
  }

  /**
   * Cache/manage the separator border painters.
   */
  private static BorderPainter _getBorderPainter(boolean upperLeft,
                                                 boolean upperRight,
                                                 boolean lowerLeft,
                                                 boolean lowerRight)
  {
    // Each missing corner sets one bit (upper left 8, upper right 4, lower left 2, lower right 1),
    // so every combination maps to a slot in 0 to 15; all four corners present gives 0.
    int index = 0;
    if (!upperLeft)
      index += 8;
    if (!upperRight)
      index += 4;
    if (!lowerLeft)
      index += 2;
    if (!lowerRight)
      index += 1;

    // Each painter is built on first request for its combination and shared after that; the last
    // two arguments are derived from the corner flags.
    if (_sBorderPainters[index] == null)
      _sBorderPainters[index] =
        new OracleGridBorderPainter(upperLeft, upperRight,
                                    lowerLeft, lowerRight,
                                    lowerLeft && lowerRight,
                                    upperRight && lowerRight);

    return _sBorderPainters[index];
  }

  private static final BorderPainter[]  _sBorderPainters = new BorderPainter[16];

  private static Painter  _sDefaultPainter;

  /**
   * Cell insets are one pixel narrower on the right than on the other three sides.
   */
  private static final ImmInsets _sDefaultInsets =
    new ImmInsets(3, 3, 3, 1);
}
