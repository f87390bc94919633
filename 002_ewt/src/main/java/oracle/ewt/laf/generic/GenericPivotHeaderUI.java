package oracle.ewt.laf.generic;

import java.awt.Color;
import java.awt.Image;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.Appearance;
import oracle.ewt.graphics.ColorUtils;
import oracle.ewt.grid.Grid;
import oracle.ewt.header.Header;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.pivot.PivotHeader;
import oracle.ewt.plaf.PivotHeaderUI;
import oracle.ewt.plaf.TableHeaderUI;

/**
 * The generic implementation of the LAF PivotHeaderUI.
 */
public class GenericPivotHeaderUI
  extends GenericTableUI
  implements PivotHeaderUI
{
  /**
   * Constructor.
   * @param component the component which owns this UI delegate
   * @see oracle.ewt.laf.basic.AbstractComponentUI
   */
  public GenericPivotHeaderUI(LWComponent component)
  {
    super(component);
  }

  /**
   * Perform UI delegation installation functions.
   * Expected to install UI behaviour by "registering" listeners for
   * events of interest with the specified component.
   * @param component the target for the UI delegate
   */
  public void installUI(LWComponent component)
  {
    super.installUI(component);
    UIDefaults uiDefaults = getUIDefaults(component);
    PivotHeader pivotHeader = (PivotHeader) component;
    // Borders are removed so the separator painters set below draw the only lines between cells.
    pivotHeader.setBorderPainter(null);

    Grid grid = pivotHeader.getGrid();
    grid.setBorderPainter(null);
    grid.setOverlayBorderVisible(false);
    grid.setBackground(uiDefaults.getColor(LookAndFeel.CONTROL));

    pivotHeader.setHorizontalSeparatorPainter(GenericPivotHeaderSeparator.getHorizontalSeparator());
    pivotHeader.setVerticalSeparatorPainter(GenericPivotHeaderSeparator.getVerticalSeparator());
  }

  /**
   * Return the Image appearing in the header item when this member can
   * be drilled.
   * @param component
   */
  public Image getDrillImage(LWComponent component)
  {
    return GenericLookAndFeel.getImage("drillTriangle.gif");
  }


  /**
   * Return the Image appearing in the header item when this member can
   * be drilled and is currently drilled.
   * @param component
   */
  public Image getDrilledImage(LWComponent component)
  {
    return GenericLookAndFeel.getImage("drilledTriangle.gif");
  }


  /**
   * @param component
   * @return an Appearance object to use by default for any header item.
   */
  public Appearance getDefaultAppearance(LWComponent component)
  {
    PivotHeader header = (PivotHeader) component;
    Grid grid = header.getGrid();
    // Assumes the grid uses GenericGridUI; any other grid UI throws ClassCastException. The
    // appearance returned by it is then changed in place.
    GenericGridUI ui = (GenericGridUI) grid.getUI();
    Appearance appearance = ui.getDefaultAppearance(grid);
    UIDefaults uiDefaults = getUIDefaults(component);
    appearance.setForeground(uiDefaults.getColor(LookAndFeel.CONTROL_TEXT));
    appearance.setBackground(uiDefaults.getColor(LookAndFeel.CONTROL));
    appearance.setBorderPainter(
    GenericPivotCellBorderPainter.getBorderPainter(header.isHorizontal()));
    return appearance;
  }


  /**
   * @param component
   * @param defaults
   * @return the color to use for swap indicator arrow foreground color.
   */
  public Color getSwapForegroundColor(LWComponent component,
  Appearance defaults)
  {
    return getUIDefaults(component).getColor(LookAndFeel.DARK_INTENSITY);
  }


  /**
   * @param component
   * @param defaults
   * @return the color to use for swap indicator arrow background color.
   */
  public Color getSwapBackgroundColor(LWComponent component,
  Appearance defaults)
  {
    // Background for the swap arrow: a darker shade of the header item's background.
    return ColorUtils.darkerShadeColor(defaults.getBackground());
  }

  /**
   * Return the default Header item painter.
   * @param component
   */
  public Painter getDefaultHeaderItemPainter(LWComponent component,
   boolean isColumnHeader)
  {
    Header header = null;
    // The painter is taken from the opposite header, the row header for a column header and vice
    // versa. Returns null when that header is absent.
    if (isColumnHeader)
      header = ((PivotHeader) component).getRowHeader();
    else
      header = ((PivotHeader) component).getColumnHeader();

    if (header != null)
    {
      TableHeaderUI ui = (TableHeaderUI) header.getUI();
      return ui.getDefaultPainter(header);
    }
    else
      return null;
  }
}
