/*
 * Supplies the look of pivot table headers by extending the table UI. Header cells start from the
 * grid's default appearance and replace its colors with the control text and control colors and
 * its border with a pivot cell border painter. Drill images are read from UI defaults by key.
 * Swapped cells use the dark-intensity color for text over a darker shade of the cell background.
 * installUI runs the table setup first and then sets the header grid's background to the control
 * color.
 */
package oracle.ewt.laf.oracle;

import java.awt.Color;
import java.awt.Image;

import oracle.ewt.LookAndFeel;
import oracle.ewt.UIDefaults;
import oracle.ewt.graphics.Appearance;
import oracle.ewt.graphics.ColorUtils;
import oracle.ewt.grid.Grid;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.pivot.PivotHeader;
import oracle.ewt.plaf.PivotHeaderUI;
import oracle.ewt.table.SpreadTable;

public class OraclePivotHeaderUI extends OracleTableUI
    implements PivotHeaderUI
{
  public OraclePivotHeaderUI(LWComponent c)
  {
    super(c);
  }
  
  /**
   * A new painter is built on each call; toggle is passed through and the second argument is
   * always false.
   */
  public Painter    getDefaultHeaderItemPainter(LWComponent c,
                                                boolean       toggle)
  {
    return new OracleSplitPanePainter(toggle, false);
  }

  public Image getDrillImage(LWComponent c)
  {
    return c.getUIDefaults().getImage("PivotHeader.drillImage");
  }

  public Image getDrilledImage(LWComponent c)
  {
    return c.getUIDefaults().getImage("PivotHeader.drilledImage");
  }

  public Appearance getDefaultAppearance(LWComponent c)
  {
    // c must be a PivotHeader whose grid uses an OracleGridUI, otherwise these casts throw
    // ClassCastException.
    PivotHeader ph = (PivotHeader) c;

    Grid grid = ph.getGrid();

    OracleGridUI gridUI = (OracleGridUI) grid.getUI();

    Appearance ga = gridUI.getDefaultAppearance(grid);

    UIDefaults uid = getUIDefaults(c);

    Color fg = uid.getColor(LookAndFeel.CONTROL_TEXT);
    Color bg = uid.getColor(LookAndFeel.CONTROL);

    ga.setForeground(fg);
    ga.setBackground(bg);

    ga.setBorderPainter(new OraclePivotCellBorderPainter(ph));

    return ga;
  }

  public Color getSwapForegroundColor(LWComponent c, Appearance a)
  {
    return getUIDefaults(c).getColor("darkIntensity");
  }
  
  public Color getSwapBackgroundColor(LWComponent c, Appearance a)
  {
    return ColorUtils.darkerShadeColor(a.getBackground());
  }

  public void installUI(LWComponent c)
  {
    super.installUI(c);
    Color control = getUIDefaults(c).getColor(LookAndFeel.CONTROL);
    ((SpreadTable)c).getGrid().setBackground(control);
  }

}
