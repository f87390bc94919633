/*
 * Spread-table delegate: installUI takes the border painter off the table's grid and turns on its
 * overlay border, and the corner painter is one shared raised header-item painter.
 */
package oracle.ewt.laf.generic;

import oracle.ewt.grid.Grid;
import oracle.ewt.laf.basic.BasicComponentUI;
import oracle.ewt.lwAWT.LWComponent;
import oracle.ewt.painter.Painter;
import oracle.ewt.plaf.TableUI;
import oracle.ewt.table.SpreadTable;

public
class GenericTableUI
  extends BasicComponentUI
  implements TableUI
{
  public
  GenericTableUI(
    LWComponent component)
  {
    super(component);
  }

  public void
  installUI(
    LWComponent component
  )
  {
    // Requires a SpreadTable whose grid is present.
    Grid grid = ((SpreadTable)component).getGrid();
    grid.setBorderPainter(null);
    grid.setOverlayBorderVisible(true);
  }

  public Painter
  getCornerPainter(
    LWComponent c)
  {
    return _CORNER_PAINTER;
  }

  private static final Painter _CORNER_PAINTER =
      new GenericHeaderItemPainter(KEY_DRAW_RAISED, true);

}
